/*
 * Swaps the unlock button image during a touch: down and move actions set btn_unlock_pu_jp_h, and
 * every other action, such as up or cancel, sets btn_unlock_jp_h. Only the masked action code is
 * compared. Returning false leaves the touch unconsumed, so the unlock button's click handling
 * still fires.
 */
package com.tallenia.mms.activity;

import android.view.MotionEvent;
import android.view.View;

import com.tallenia.mms.R;

final class UnlockButtonTouchListener implements
        View.OnTouchListener {

    final TabLockActivity  activity;
    
    UnlockButtonTouchListener(TabLockActivity aTabLockActivity) {
        activity = aTabLockActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK)
                == MotionEvent.ACTION_DOWN
                || (event.getAction() & MotionEvent.ACTION_MASK)
                        == MotionEvent.ACTION_MOVE) {
            activity.unlockButton
            .setImageResource(R.drawable.btn_unlock_pu_jp_h);
        } else {
            activity.unlockButton
            .setImageResource(R.drawable.btn_unlock_jp_h);
        }
        return false;
    }
}
