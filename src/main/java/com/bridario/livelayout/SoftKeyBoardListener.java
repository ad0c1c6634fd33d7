/*
 * Watches global layout passes of the activity's decor view and compares the visible window height
 * with the last height it accepted. The first layout only records a baseline. After that, a drop
 * or rise larger than the threshold reports a show or a hide with the size of the change, and the
 * new height becomes the baseline.
 */
package com.bridario.livelayout;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from changes of the window's visible frame.
 */
public class SoftKeyBoardListener {
    /**
     * Height changes smaller than this (in px) are bars or rotation noise, not the keyboard.
     */
    private static final int MIN_KEYBOARD = 200;
    /**
     * Last accepted visible height; 0 means no layout pass has been seen yet.
     */
    private int mVisibleHeight;

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View root = activity.getWindow().getDecorView();
        final SoftKeyBoardListener state = new SoftKeyBoardListener();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                if (state.mVisibleHeight == 0) {
                    state.mVisibleHeight = height;
                } else if (state.mVisibleHeight - height > MIN_KEYBOARD) {
                    listener.keyBoardShow(state.mVisibleHeight - height);
                    state.mVisibleHeight = height;
                } else if (height - state.mVisibleHeight > MIN_KEYBOARD) {
                    listener.keyBoardHide(height - state.mVisibleHeight);
                    state.mVisibleHeight = height;
                }
            }
        });
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
