/*
 * A bar of four children for an IjkVideoView, in this order: a play/pause label, a seek bar, a
 * time label and a full-screen label. The constructor builds them and hides the bar. show() makes
 * the bar visible, starts a loop that refreshes it every second through update(), and schedules
 * hide() after SHOW_MS. setMediaPlayer must be called before any click or show(), because the
 * handlers and update() read mPlayer without a null check. The full-screen state is read from the
 * view two levels above the bar, so the bar must be attached at that depth.
 */
package com.bridario.live.MediaController;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridario.live.R;
import com.bridario.live.rongcloud.util.DensityUtil;
import com.bridario.live.widget.media.IjkVideoView;

import java.util.Locale;

/**
 * The player's bar: play/pause, a seek bar with the time for replays, and the full-screen toggle.
 * It hides itself a few seconds after it was shown.
 */
public class CustomMediaController extends LinearLayout {
    /**
     * Time in ms the bar stays up after the last show(); each show() starts this count again.
     */
    private static final int SHOW_MS = 4000;
    private final TextView mPlay;
    private final SeekBar mSeek;
    private final TextView mTime;
    private final TextView mFull;
    private IjkVideoView mPlayer;
    private onClickIsFullScreenListener mFullListener;
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            update();
            // The loop posts itself again only while the bar is visible, and hide() removes the
            // pending run, so a hidden bar does no refresh work.
            if (isShowing()) postDelayed(this, 1000);
        }
    };

    /**
     * When seekable is false the seek bar is made INVISIBLE, so its weighted width still holds the
     * labels apart, and the time label is removed from the layout with GONE.
     */
    public CustomMediaController(Context context, boolean seekable) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        int pad = DensityUtil.dip2px(context, 8);
        setPadding(pad, pad, pad, pad);
        mPlay = label(context);
        mPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) mPlayer.pause();
                else mPlayer.start();
                // Any click restarts the hide timer, so the bar stays up while the user uses it.
                show();
            }
        });
        mSeek = new SeekBar(context);
        // Width 0 with weight 1 lets the seek bar take whatever width the three labels leave. The
        // labels land around it in call order because label() adds each view as it creates it.
        addView(mSeek, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTime = label(context);
        mFull = label(context);
        mFull.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the wanted state, the opposite of the current one. The bar never resizes
                // anything itself; the listener must change the layout, and update() then shows
                // the new label.
                if (mFullListener != null) mFullListener.setOnClickIsFullScreen(!isRoomFull());
                show();
            }
        });
        mPlay.setText(R.string.live_play);
        mFull.setText(R.string.live_full_screen);
        if (!seekable) {
            mSeek.setVisibility(INVISIBLE);
            mTime.setVisibility(GONE);
        }
        mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the setProgress calls in update() arrive with
                // fromUser false, so the refresh loop never seeks.
                if (fromUser) mPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the thumb is held the hide timer is cancelled; onStopTrackingTouch calls
                // show(), which starts it again.
                removeCallbacks(mHide);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                show();
            }
        });
        setVisibility(GONE);
    }

    private TextView label(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        int pad = DensityUtil.dip2px(context, 6);
        view.setPadding(pad, 0, pad, 0);
        addView(view);
        return view;
    }

    public void setMediaPlayer(IjkVideoView player) {
        mPlayer = player;
    }

    public void setOnClickIsFullScreenListener(onClickIsFullScreenListener listener) {
        mFullListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Pending runs are removed before posting, so repeated show() calls keep a single refresh
        // loop and one hide timer instead of stacking them.
        removeCallbacks(mHide);
        removeCallbacks(mProgress);
        post(mProgress);
        postDelayed(mHide, SHOW_MS);
    }

    public void hide() {
        removeCallbacks(mHide);
        removeCallbacks(mProgress);
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    private void update() {
        mPlay.setText(mPlayer.isPlaying() ? R.string.live_pause : R.string.live_play);
        mFull.setText(isRoomFull() ? R.string.live_small_screen : R.string.live_full_screen);
        int duration = mPlayer.getDuration();
        int position = mPlayer.getCurrentPosition();
        // Max and progress are both in ms, so the progress passed to seekTo is a position in ms.
        mSeek.setMax(duration);
        mSeek.setProgress(position);
        mTime.setText(String.format(Locale.US, "%s/%s", time(position), time(duration)));
    }

    /** The room shows full screen while the live area around the player's container fills its parent. */
    private boolean isRoomFull() {
        return ((View) getParent().getParent()).getLayoutParams().height == LayoutParams.MATCH_PARENT;
    }

    /**
     * For example, 125000 ms gives s = 125 and "02:05". Minutes are not folded into hours, so
     * 3725000 ms gives "62:05".
     */
    private static String time(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public interface onClickIsFullScreenListener {
        void setOnClickIsFullScreen(boolean isFull);
    }
}
