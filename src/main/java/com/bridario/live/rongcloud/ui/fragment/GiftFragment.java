/*
 * Shows a horizontal strip of gift items fetched from the server, lets the user pick one and send
 * it, then runs a one-second countdown on the slot just sent. getData fills mGiftItems, the same
 * list object the adapter draws from. The item click listener stores the tapped position and item,
 * and the send button reads both, lowers the count, and chains two GiftOpt requests before telling
 * the SendGiftCallback. A Timer thread posts a message every second to the handler, which draws
 * the countdown using mCountDownIndex and mSecond, both reset by each send. The host must be a
 * LiveShowActivity, since sending reads the anchor id and play time from it.
 */
package com.bridario.live.rongcloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridario.live.R;
import com.bridario.live.rongcloud.http.BaseResultSingle;
import com.bridario.live.rongcloud.http.opt.GiftOpt;
import com.bridario.live.rongcloud.model.GiftData;
import com.bridario.live.rongcloud.model.GiftItem;
import com.bridario.live.rongcloud.ui.LiveShowActivity;
import com.bridario.live.rongcloud.ui.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

public class GiftFragment extends Fragment {
    /**
     * Message code the timer task posts and the handler switches on; other codes are ignored.
     */
    private static final int UPDATE_GIFT_LIST = 0x01;
    /**
     * Seconds still to show for the countdown: runs 3, 2, 1, 0, then goes back to 3.
     */
    private int mSecond = 3;
    /**
     * Adapter position under countdown; -1 means none, and ticks do nothing while it is -1.
     */
    private int mCountDownIndex = -1;
    private static String TAG = "GiftFragment";
    private Context context;
    private Timer mTimer;
    private LiveShowActivity mActivity;
    private Button btnGiftSend;
    private TextView tvJifen;
    /**
     * Set through setSendGiftCallback; while it is null, a sent gift is reported to no one.
     */
    SendGiftCallback mSendGiftCallback;

    /**
     * Handed to the adapter in onCreateView and filled by getData, so new entries appear after
     * notifyDataSetChanged.
     */
    private List<GiftItem> mGiftItems = new ArrayList<>();
    private HorizontalListView hlgiftLst;
    private GiftAdapter giftAdapter;


    private int position = 0;
    /**
     * Last tapped item; null means nothing is selected, and the send button then only shows a
     * prompt.
     */
    private GiftItem item;


    /**
     * 礼物列表 ItemClick监听
     */
    private AdapterView.OnItemClickListener neOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // After getData has run, this is mGiftItems, so the stored position and item refer to
            // the same list the send button edits.
            final List<GiftItem> list = giftAdapter.getList();
            GiftFragment.this.position = position;
            item = list.get(GiftFragment.this.position);

            giftAdapter.setSelectedID(GiftFragment.this.position);

            giftAdapter.notifyDataSetChanged();

        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (item == null) {
                Toast.makeText(context, context.getResources().getString(R.string.live_choise_gigt), Toast.LENGTH_SHORT).show();
            } else {
                int count = item.getCount();
                // A gift with no count left is dropped from the list at the stored position, and
                // the selection is cleared so the next send asks for a new choice.
                if (count == 0) {
                    mGiftItems.remove(position);
                    giftAdapter.notifyDataSetChanged();
                    item = null;
                    Toast.makeText(context, context.getResources().getString(R.string.live_gift_not_enough), Toast.LENGTH_SHORT).show();
                } else {
                    // The count drops before any request goes out. For example, a gift with count
                    // 2 goes to 1 and then 0 over two sends, and a third send removes it.
                    item.setCount(--count);
                    // Points the countdown at this slot; the next tick draws 3 on it.
                    mCountDownIndex = position;
                    mSecond = 3;
                    // Two requests are chained: sendGift is issued only once sendPresent's result
                    // arrives. Both finish with the gift tapped here, whatever is selected by then.
                    final GiftItem sent = item;
                    GiftOpt.instance.sendPresent(mActivity.getZoom().getAnchor_id(),sent.getId(),new BaseResultSingle(getActivity(), Object.class) {
                        @Override
                        public void onResult(Object o, String s, Call call, Response response) {
                            super.onResult(o, s, call, response);
                            GiftOpt.instance.sendGift(sent.getId(), mActivity.getPlayTime(), new BaseResultSingle(getActivity(), Object.class) {
                                @Override
                                public void onResult(Object o, String s, Call call, Response response) {
                                    super.onResult(o, s, call, response);
                                    if (mSendGiftCallback != null) {
                                        mSendGiftCallback.success(sent);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    };


    TimerTask mTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts a message; the handler does the
            // view work on the thread that built the fragment.
            Message message = Message.obtain();
            message.what = UPDATE_GIFT_LIST;
            handler.sendMessage(message);
        }
    };

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_GIFT_LIST:
                    // Trace after a send: ticks draw 3, 2, 1, 0; after 0 is drawn, mSecond becomes
                    // -1, so it is reset to 3 and the index to -1. The adapter is told the cleared
                    // state without a refresh, so the change shows on the next redraw.
                    if (mSecond >= 0 && mCountDownIndex != -1) {
                        giftAdapter.setCountDown(mCountDownIndex, mSecond);
                        giftAdapter.notifyDataSetChanged();
                        mSecond -= 1;
                        if (mSecond == -1) {
                            mSecond = 3;
                            mCountDownIndex = -1;
                            giftAdapter.setCountDown(mCountDownIndex, mSecond);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_giftbar, container, false);
        hlgiftLst = (HorizontalListView) root.findViewById(R.id.gifthlv);
        btnGiftSend = (Button) root.findViewById(R.id.btnGiftSend);
        tvJifen = (TextView) root.findViewById(R.id.tvjifen);
        context = getContext();
        giftAdapter = new GiftAdapter(root.getContext(), mGiftItems);
        hlgiftLst.setAdapter(giftAdapter);
        // One timer per fragment, kept when the view is made again: first tick after 1 s, then one
        // every 1 s, until onDestroy cancels the timer.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(mTask, 1000, 1000);
        }
        hlgiftLst.setOnItemClickListener(neOnItemClickListener);
        btnGiftSend.setOnClickListener(mOnClickListener);
        // Requested again each time the view is created.
        getData();
        return root;
    }

    private void getData() {
        GiftOpt.instance.getGifts(new BaseResultSingle<GiftData>(getActivity(), GiftData.class) {
            @Override
            public void onSingle(GiftData giftData, String s, Call call, Response response) {
                super.onSingle(giftData, s, call, response);
                List<GiftItem> tempItems = giftData.getItem();
                // Only non-null items of type 0 are kept; a null or empty item list empties the
                // strip instead.
                if (tempItems != null && !tempItems.isEmpty()) {
                    for (GiftItem item : tempItems) {
                        if(item!=null && item.getType() == 0) {
                            mGiftItems.add(item);
                        }
                    }
                } else {
                    mGiftItems.clear();
                }

                giftAdapter.setList(mGiftItems);
                // Concatenating with an empty string turns the bonus point value into text for the
                // view.
                tvJifen.setText("" + giftData.getBonusPoint());
                giftAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setSendGiftCallback(SendGiftCallback callback) {
        mSendGiftCallback = callback;
    }

    public interface SendGiftCallback {
        void success(GiftItem item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must be a LiveShowActivity; otherwise an exception is thrown
        try {
            mActivity = (LiveShowActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDestroy() {
        // Stops further ticks so the handler is not posted to after the fragment is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Returns the live list itself, which the send button and getData both modify.
     */
    public List<GiftItem> getListGift() {
        return mGiftItems;
    }

}
