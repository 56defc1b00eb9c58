package com.tallenia.mms.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.tallenia.mms.R;
import com.tallenia.mms.net.ResponseKeys;

/**
 * The tab host opened after login. Tab i has tag ResponseKeys.tags[i], shows tab_labels[i] and holds TABS[i].
 */
public class MainActivity extends TabActivity {
    static final Class<?>[] TABS = {TabStatusActivity.class, TabStartActivity.class,
            TabLockActivity.class, TabPanicActivity.class, CarFinderCameraActivity.class};

    AppBean app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppBean) getApplication();
        TabHost tabHost = getTabHost();
        tabHost.setOnTabChangedListener(new MainTabChangeListener(this));
        String[] labels = getResources().getStringArray(R.array.tab_labels);
        for (int i = 0; i < TABS.length; i++) {
            tabHost.addTab(tabHost.newTabSpec(ResponseKeys.tags[i])
                    .setIndicator(labels[i]).setContent(new Intent(this, TABS[i])));
        }
        // The login action picks the first tab: 3/4 lock, 5 panic; status runs 1/2 itself.
        int action = app.getResultCode();
        tabHost.setCurrentTab(action == 3 || action == 4 ? 2 : action == 5 ? 3 : 0);
    }

    /** No service-history call exists; the car-finder tab loads its own data on resume. */
    void startGetServiceHistory() {
    }
}
