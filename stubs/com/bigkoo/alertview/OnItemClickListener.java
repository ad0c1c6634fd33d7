// Stand-in for AlertView's click listener (com.bigkoo.alertview.OnItemClickListener).
package com.bigkoo.alertview;

public interface OnItemClickListener {

    /** o is the AlertView; position counts destructive then other buttons from 0, cancel is -1. */
    void onItemClick(Object o, int position);
}
