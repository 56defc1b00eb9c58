/*
 * Swaps the lock button image while it is touched: a down or move action sets
 * btn_lock_big_pu_jp_h, and any other action, such as up or cancel, restores btn_lock_big_jp_h.
 * Masking with ACTION_MASK compares only the action code. Returning false leaves the touch
 * unconsumed, so the button's click handling still runs.
 */
package com.tallenia.mms.activity;

import android.view.MotionEvent;
import android.view.View;

import com.tallenia.mms.R;

final class TabLockButtonTouchListener implements
        View.OnTouchListener {

    final TabLockActivity  activity;
    
    TabLockButtonTouchListener(TabLockActivity aTabLockActivity) {
        activity = aTabLockActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK)
                == MotionEvent.ACTION_DOWN
                || (event.getAction() & MotionEvent.ACTION_MASK)
                        == MotionEvent.ACTION_MOVE) {
            activity.lockButton
            .setImageResource(R.drawable.btn_lock_big_pu_jp_h);
        } else {
            activity.lockButton
            .setImageResource(R.drawable.btn_lock_big_jp_h);
        }
        return false;
    }

}
