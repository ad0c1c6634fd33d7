// Stand-in for AlertView (com.bigkoo.alertview.AlertView): an action sheet or alert built on the
// platform AlertDialog. Positions: destructive then other buttons from 0; cancel = -1.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

    public enum Style {ActionSheet, Alert}

    private static final int CANCEL = -1;
    private final AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener listener) {
        List<String> items = new ArrayList<>();
        if (destructive != null) items.addAll(Arrays.asList(destructive));
        if (others != null) items.addAll(Arrays.asList(others));
        String[] names = items.toArray(new String[0]);
        AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title);
        // This stub builds a platform AlertDialog, unlike the library, which draws its own view in
        // the activity; the Alert style falls back to a list of items when there is no message or
        // more than two buttons.
        if (style == Style.ActionSheet || msg == null || names.length > 2) {
            b.setItems(names, (d, which) -> click(listener, which));
            if (msg != null && title == null) b.setTitle(msg);
        } else {
            b.setMessage(msg);
            if (names.length > 0) b.setPositiveButton(names[0], (d, w) -> click(listener, 0));
            if (names.length > 1) b.setNeutralButton(names[1], (d, w) -> click(listener, 1));
        }
        if (cancel != null) b.setNegativeButton(cancel, (d, w) -> click(listener, CANCEL));
        dialog = b.create();
    }

    private void click(OnItemClickListener listener, int position) {
        if (listener != null) listener.onItemClick(this, position);
    }

    public AlertView setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
