package com.bridario.live.rongcloud.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridario.live.R;
import com.bridario.live.rongcloud.http.BaseResultMulti;
import com.bridario.live.rongcloud.http.opt.ZoomOpt;
import com.bridario.live.rongcloud.model.User;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The viewers tab: the room's online viewers, silenced ones marked.
 */
public class LiveViewersFragment extends Fragment {
    private ArrayAdapter<String> mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        // The platform row takes its text colour from a dark theme, light on the dark page.
        mAdapter = new ArrayAdapter<>(new ContextThemeWrapper(getContext(), R.style.Theme_AppCompat), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        getData();
        return list;
    }

    /** Reloads the list; before the tab has its view there is nothing to fill. */
    public void getData() {
        if (mAdapter == null || getActivity() == null) return;
        ZoomOpt.instance.getLiveViewers(new BaseResultMulti<User>(getActivity(), User.class) {
            @Override
            public void onResult(List<User> data, String message, Call call, Response response) {
                super.onResult(data, message, call, response);
                mAdapter.clear();
                for (User user : data) {
                    mAdapter.add(user.getSilence()
                            ? user.getUserName() + " (" + mAdapter.getContext().getString(R.string.has_ban_speak) + ")" : user.getUserName());
                }
            }
        });
    }
}
