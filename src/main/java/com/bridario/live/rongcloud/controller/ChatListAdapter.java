/*
 * A ListView adapter over a list of MessageContent. addMessage only appends and does not notify,
 * so callers must call notifyDataSetChanged to show new rows. getMsgList returns the list itself,
 * so changes made through it appear on the next refresh. getView reuses row TextViews, builds
 * colored text from the content type, and hides rows whose text ends up empty.
 */
package com.bridario.live.rongcloud.controller;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridario.live.rongcloud.ui.message.AnnouncementMessage;
import com.bridario.live.rongcloud.util.DensityUtil;

import java.util.ArrayList;

import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

/**
 * The room's chat rows, one per message and in list order: "name: text" for a text message, the
 * notice for an information message, the announcement; other contents show no row.
 */
public class ChatListAdapter extends BaseAdapter {
    /**
     * Opaque ARGB colors for the sender name, the notice text and the announcement text.
     */
    private static final int NAME_COLOR = 0xFF80DEEA;
    private static final int NOTICE_COLOR = 0xFFFFE082;
    private static final int ANNOUNCEMENT_COLOR = 0xFFF48FB1;
    private ArrayList<MessageContent> mList = new ArrayList<>();

    public void addMessage(MessageContent content) {
        mList.add(content);
    }

    public ArrayList<MessageContent> getMsgList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MessageContent getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes if items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only rows made below are ever recycled, so the cast to TextView holds.
        TextView row = (TextView) convertView;
        // Padding, color and shadow are set only on new rows; recycled rows keep them.
        if (row == null) {
            row = new TextView(parent.getContext());
            int pad = DensityUtil.dip2px(parent.getContext(), 3);
            row.setPadding(pad * 2, pad, pad * 2, pad);
            row.setTextColor(Color.WHITE);
            row.setShadowLayer(2, 1, 1, Color.BLACK);
        }
        MessageContent content = mList.get(position);
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (content instanceof TextMessage) {
            // Missing user info gives ": text"; user info with a null name gives "null: text",
            // because string concatenation prints null.
            String name = content.getUserInfo() == null ? "" : content.getUserInfo().getName();
            append(text, name + ": ", NAME_COLOR);
            // The message text gets no span, so it shows in the row's default white.
            text.append(((TextMessage) content).getContent());
        } else if (content instanceof InformationNotificationMessage) {
            append(text, ((InformationNotificationMessage) content).getMessage(), NOTICE_COLOR);
        } else if (content instanceof AnnouncementMessage) {
            append(text, ((AnnouncementMessage) content).getContent(), ANNOUNCEMENT_COLOR);
        }
        row.setText(text);
        // A row is hidden when nothing was appended, for example for another content type or a
        // null notice.
        row.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
        return row;
    }

    private static void append(SpannableStringBuilder text, String part, int color) {
        if (part == null) return;
        int start = text.length();
        text.append(part);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later, such as the message after the name, out
        // of this color.
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
