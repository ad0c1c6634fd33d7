/*
 * Builds gift bar cells in code: a 40 dp picture over white name text and yellow count text. Two
 * positions set from outside drive the look. setSelectedID tints that cell, and setCountDown makes
 * that cell show seconds in place of its bag count. The setters only store values, so they take
 * effect the next time cells are drawn. A value of -1 in either setter matches no cell.
 */
package com.bridario.live.rongcloud.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bridario.live.R;
import com.bridario.live.rongcloud.model.GiftItem;
import com.bridario.live.rongcloud.util.DensityUtil;

import java.util.List;

/**
 * The gift bar's cells: picture, name and count left in the bag. The selected cell is
 * highlighted; the cell counting down after a send shows the seconds left instead of the count.
 */
public class GiftAdapter extends BaseAdapter {
    private final Context mContext;
    private List<GiftItem> mList;
    /**
     * -1 matches no position, so no cell is highlighted until a selection is set.
     */
    private int mSelected = -1;
    private int mCountDownPosition = -1;
    /**
     * Seconds shown on the countdown cell, e.g. 5 shows as "5s".
     */
    private int mSecond;

    public GiftAdapter(Context context, List<GiftItem> list) {
        mContext = context;
        mList = list;
    }

    public List<GiftItem> getList() {
        return mList;
    }

    public void setList(List<GiftItem> list) {
        mList = list;
    }

    public void setSelectedID(int position) {
        mSelected = position;
    }

    public void setCountDown(int position, int second) {
        mCountDownPosition = position;
        mSecond = second;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the bar shows no cells before data arrives.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public GiftItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the gifts' own ids rather than positions, so an item click handler receives the
        // gift id.
        return mList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout cell = new LinearLayout(mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            int pad = DensityUtil.dip2px(mContext, 6);
            cell.setPadding(pad, pad, pad, pad);
            holder = new Holder();
            holder.picture = new ImageView(mContext);
            int size = DensityUtil.dip2px(mContext, 40);
            cell.addView(holder.picture, new LinearLayout.LayoutParams(size, size));
            holder.name = new TextView(mContext);
            holder.name.setTextColor(Color.WHITE);
            cell.addView(holder.name);
            holder.count = new TextView(mContext);
            holder.count.setTextColor(Color.YELLOW);
            cell.addView(holder.count);
            // The holder rides on the cell's tag, so a recycled cell finds its three views without
            // searching.
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (Holder) convertView.getTag();
        }
        GiftItem item = mList.get(position);
        // With a picture address, the bundled gift icon shows while loading and on failure.
        // Without an address, only that icon is shown.
        if (!TextUtils.isEmpty(item.getPicture())) {
            Picasso.with(mContext).load(item.getPicture()).placeholder(R.mipmap.ic_gift).error(R.mipmap.ic_gift).into(holder.picture);
        } else {
            holder.picture.setImageResource(R.mipmap.ic_gift);
        }
        holder.name.setText(item.getName());
        // E.g. with the countdown at position 2 and mSecond 5, cell 2 reads "5s" and every other
        // cell reads "x" plus its bag count.
        holder.count.setText(position == mCountDownPosition ? mSecond + "s" : "x" + item.getCount());
        // Every cell's background is set here, so a recycled cell that was highlighted gets
        // cleared.
        convertView.setBackgroundColor(position == mSelected ? 0x66FFFFFF : Color.TRANSPARENT);
        return convertView;
    }

    private static class Holder {
        ImageView picture;
        TextView name;
        TextView count;
    }
}
