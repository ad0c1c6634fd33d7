/*
 * Builds the introduction tab in code from the hosting LiveShowActivity's room. It shows the title
 * at 18 sp, then the anchor name and remark at 14 sp, each white with 8 dp below it. These sit in
 * a padded column inside a scroll view, so a long remark can scroll. The cast means this fragment
 * only works inside that activity.
 */
package com.bridario.live.rongcloud.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridario.live.rongcloud.model.Zoom;
import com.bridario.live.rongcloud.ui.LiveShowActivity;
import com.bridario.live.rongcloud.util.DensityUtil;

/**
 * The introduction tab: the room's title, anchor and remark.
 */
public class SummaryFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The room is read once when the view is created, so changes after that are not shown
        // until the view is rebuilt.
        Zoom zoom = ((LiveShowActivity) getActivity()).getZoom();
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtil.dip2px(getContext(), 16);
        column.setPadding(pad, pad, pad, pad);
        addText(column, zoom.getTitle(), 18);
        addText(column, zoom.getAnchor_name(), 14);
        addText(column, zoom.getRemark(), 14);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(column);
        return scroll;
    }

    private void addText(LinearLayout column, String text, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(Color.WHITE);
        view.setPadding(0, 0, 0, DensityUtil.dip2px(getContext(), 8));
        column.addView(view);
    }
}
