/*
 * Touch listener that swaps the parent activity's stop button between its pressed and normal
 * drawables. It returns false, so the event is not consumed and the button's click listener still
 * receives the tap.
 */
package com.tallenia.mms.activity;

import android.view.MotionEvent;
import android.view.View;

import com.tallenia.mms.R;

final class StopButtonTouchListener
        implements android.view.View.OnTouchListener
{

    StopButtonTouchListener(TabStartActivity parent)
    {
        activity = parent;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        // pressed image while the finger is down or moving
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
                || (motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)
            activity.stopButton.setImageResource(R.drawable.btn_stop_pu_jp_h);
        else
            activity.stopButton.setImageResource(R.drawable.btn_stop_jp_h);
        return false;
    }

    final TabStartActivity activity;
}
