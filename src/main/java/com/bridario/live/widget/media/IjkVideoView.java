/*
 * Wraps one MediaPlayer per video path in a SurfaceView, using prepared, start-pending and
 * completed flags so a caller may call start before preparation has finished. setVideoPath builds
 * the player and prepares it asynchronously, and the prepared callback then runs any start
 * requested earlier. The surface callbacks attach or detach the display, whichever of player and
 * surface exists first. release clears every flag, so a new path never inherits state from the
 * previous one.
 */
package com.bridario.live.widget.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays a stream or a recording through the platform's MediaPlayer. start, pause and seekTo are
 * passed on to the OnDanmuControlListener so the danmaku layer follows playback.
 */
public class IjkVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "IjkVideoView";
    private MediaPlayer mPlayer;
    private String mPath;
    /**
     * Current surface, kept so that a player created after the surface already exists can still be
     * given its display; null while the surface is destroyed.
     */
    private SurfaceHolder mHolder;
    private boolean mPrepared;
    /**
     * Set by start before preparation finishes; cleared by pause and by release, so a pause issued
     * during preparation cancels the pending start.
     */
    private boolean mStartWhenPrepared;
    private boolean mCompleted;
    private OnDanmuControlListener mDanmuListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnDanmuControlListener(OnDanmuControlListener listener) {
        mDanmuListener = listener;
    }

    public void setVideoPath(String path) {
        // Asking again for the path that is already loaded keeps the running player instead of
        // restarting it; a null path always falls through to release.
        if (path != null && path.equals(mPath) && mPlayer != null) return;
        mPath = path;
        release();
        // A null or empty path leaves the view with no player, so start and seekTo do nothing and
        // the getters return 0 or false.
        if (path == null || path.isEmpty()) return;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mStartWhenPrepared) start();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCompleted = true;
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "cannot play " + mPath + ": " + what + "/" + extra);
                // Clearing prepared makes later start calls only mark a pending start and makes
                // the getters return 0; returning true reports the error as handled, so
                // MediaPlayer does not also call the completion listener.
                mPrepared = false;
                return true;
            }
        });
        try {
            mPlayer.setDataSource(path);
            if (mHolder != null) mPlayer.setDisplay(mHolder);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + path, e);
            // A failed open frees the player but keeps mPath, so a repeat call with the same path
            // finds mPlayer null and tries to open it again.
            release();
        }
    }

    public void start() {
        if (mPlayer == null) return;
        if (!mPrepared) {
            mStartWhenPrepared = true;
            return;
        }
        mPlayer.start();
        if (mDanmuListener != null) mDanmuListener.start();
        // Starting clears the completed flag, so isCompleted reports only a finish that has not
        // been followed by a start or a seek.
        mCompleted = false;
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            if (mDanmuListener != null) mDanmuListener.pause();
        }
    }

    public void seekTo(int pos) {
        if (!mPrepared) return;
        mPlayer.seekTo(pos);
        mCompleted = false;
        if (mDanmuListener != null) mDanmuListener.seekTo(pos);
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public boolean isCompleted() {
        return mCompleted;
    }

    /** Position in ms. */
    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    /** Length in ms; 0 for a live stream or before it is known. */
    public int getDuration() {
        // MediaPlayer can report a negative duration when none is available, for example for a
        // live stream, so the value is clamped to 0.
        return mPrepared ? Math.max(mPlayer.getDuration(), 0) : 0;
    }

    public void stopPlayback() {
        // Forgets the path along with the player; a failed open, by contrast, keeps the path.
        mPath = null;
        release();
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
        mCompleted = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mPlayer != null) mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        // Detaching the display keeps the player alive while there is no surface; surfaceCreated
        // attaches it again.
        if (mPlayer != null) mPlayer.setDisplay(null);
    }

    public interface OnDanmuControlListener {
        void start();

        void pause();

        void seekTo(int pos);
    }
}
