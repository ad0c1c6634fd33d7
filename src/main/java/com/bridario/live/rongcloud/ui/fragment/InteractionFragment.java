package com.bridario.live.rongcloud.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bridario.live.R;
import com.bridario.live.rongcloud.ui.LiveShowActivity;
import com.bridario.live.rongcloud.ui.widget.ChatListView;

/**
 * The interaction tab: the room's chat rows, from the activity's ChatListAdapter. A tap on a row
 * opens the moderator's popup as on the full screen.
 */
public class InteractionFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final LiveShowActivity activity = (LiveShowActivity) getActivity();
        ChatListView list = new ChatListView(getContext());
        list.setBackgroundResource(R.color.live_page);
        list.setAdapter(activity.getChatListAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.banSpeak(position);
            }
        });
        return list;
    }
}
