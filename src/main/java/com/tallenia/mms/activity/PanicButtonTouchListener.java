/*
 * Shows the pressed panic image while a touch is down or moving, and the normal image on any other
 * action such as up or cancel.
 */
package com.tallenia.mms.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tallenia.mms.R;

// show the pressed image while the panic button is held
final class PanicButtonTouchListener implements View.OnTouchListener {

    final TabPanicActivity activity;

    PanicButtonTouchListener(TabPanicActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Masking removes the pointer-index bits, so multi-touch down and move events still match.
        int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            activity.panicButton.setImageResource(R.drawable.btn_panic_big_pu_jp_h);
        } else {
            activity.panicButton.setImageResource(R.drawable.btn_panic_big_jp_h);
        }
        // Returning false leaves the event unconsumed, so the button's click handling still runs.
        return false;
    }
}
