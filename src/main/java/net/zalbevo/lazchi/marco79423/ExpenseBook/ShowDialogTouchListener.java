/*
 * On a touch-down event, asks the expense activity to show dialog 0.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import android.view.MotionEvent;
import android.view.View;

class ShowDialogTouchListener implements View.OnTouchListener {
    final ExpenseActivity activity;
    ShowDialogTouchListener(ExpenseActivity activity){
        this.activity = activity;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 只在手勢開始時開啟一次，移動與放開不再重複開啟
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.showDialog(0);
        }
        // Returning false leaves the event unconsumed, so the view still handles the touch itself.
        return false;
    }
}
