/*
 * Adapts a room's document list to a list view, one plain white padded TextView per document
 * reading name and ext in parentheses. The adapter keeps the list it was given, so getList returns
 * that same list and the rows follow its order and size.
 */
package com.bridario.live.rongcloud.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridario.live.rongcloud.model.ZoomDoument;
import com.bridario.live.rongcloud.util.DensityUtil;

import java.util.List;

/**
 * One row per document of the room, "name (ext)".
 */
public class DocAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ZoomDoument> mList;

    public DocAdapter(Context context, List<ZoomDoument> list) {
        mContext = context;
        mList = list;
    }

    public List<ZoomDoument> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ZoomDoument getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Only a newly made row gets white text and 12 dp
        // padding, since a row made here already carries them.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(mContext);
            row.setTextColor(Color.WHITE);
            int pad = DensityUtil.dip2px(mContext, 12);
            row.setPadding(pad, pad, pad, pad);
        }
        ZoomDoument doc = mList.get(position);
        row.setText(doc.getName() + " (" + doc.getExt() + ")");
        return row;
    }
}
