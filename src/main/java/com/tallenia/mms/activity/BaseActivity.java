/*
 * Base for screens that show alert dialogs by integer id. Subclasses build each dialog in
 * createAlertDialog, and showAlertDialog wraps the id in an ActivityDialogFragment shown through
 * the support fragment manager. The dialogs map, locked by synchronizing on itself, holds one
 * fragment per id, so showing an id that already has an entry does nothing. The resumed flag, set
 * in onCreate and onResume and cleared in onPause, decides whether a dialog is shown at once or
 * posted to a main-thread handler.
 */
package com.tallenia.mms.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

public abstract class BaseActivity extends AppCompatActivity {
    private final String tag = this.getClass().getSimpleName();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Package-private and keyed by dialog id; both show and dismiss look entries up here while
     * holding its lock.
     */
    final SparseArray<ActivityDialogFragment> dialogs = new SparseArray<>();
    protected abstract Dialog createAlertDialog(int dialogId);
    private boolean resumed;
    private ValueListener dialogListener = new ActivityItemRemover(this);

    public final void showAlertDialog(final int dialogId) {
        if (!resumed) {
            // not in the foreground: retry once the activity can show dialogs
            if (!this.isFinishing()) {
                handler.post(new DeferredActionRunnable(this, dialogId));
            }
            return;
        }

        synchronized (dialogs) {
            ActivityDialogFragment fragment = dialogs.get(dialogId);
            if (fragment != null) {
                return;
            }
            try {
                // The built Dialog is used only to check the id here and is then discarded; the
                // fragment receives just the id and the listener.
                if (createAlertDialog(dialogId) == null) {
                    throw new RuntimeException("Invalid dialog id.(" + dialogId + ")");
                }
                fragment = ActivityDialogFragment.newInstance(dialogId, dialogListener);
                fragment.show(getSupportFragmentManager(), "AlertDialog" + dialogId);
                // Recorded only after show returns, so an id whose show throws gets no entry and a
                // later call can try again.
                dialogs.put(dialogId, fragment);
            } catch (Exception e) {
            }
        }
    }

    public final boolean getResumed() {
        return resumed;
    }

    public final void dismissAlertDialog(final int dialogId) {
        synchronized (dialogs) {
            ActivityDialogFragment fragment = dialogs.get(dialogId);
            if (fragment == null) {
                return;
            }
            try {
                // dismissAllowingStateLoss lets the dismissal go ahead even after the activity has
                // saved its state.
                fragment.dismissAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marked resumed from creation on, so a dialog requested during onCreate is shown at once
        // rather than posted.
        resumed = true;
    }

    @Override
    protected void onPause()
    {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
