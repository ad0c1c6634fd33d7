/*
 * A base class and two kinds of room picture; Builder.build picks the host's PublishManager or a
 * viewer's PlayManager from the flag. Callers set the data source and listener first, then call
 * createView, then start. pause and resume follow the screen, and destroy comes last. The listener
 * must be set before createView, because PlayManager copies it into the views it builds there. The
 * camera, controller and screen methods have do-nothing defaults that each subclass overrides
 * where they apply.
 */
package com.bridario.live.rongcloud;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.bridario.live.MediaController.CustomMediaController;
import com.bridario.live.rongcloud.ui.LiveShowActivity;
import com.bridario.live.rongcloud.util.DensityUtil;
import com.bridario.live.widget.media.IjkVideoView;

import java.io.IOException;

/**
 * The room's picture inside a container: for the host the camera, published to the given address
 * (PublishManager); for viewers the stream or the recording played (PlayManager).
 */
public abstract class LiveManager {
    /**
     * Values for the orientation argument of createView; PublishManager encodes landscape only for
     * Orientation_LAND and portrait for anything else.
     */
    public static int Orientation_PORT = 0;
    public static int Orientation_LAND = 1;

    protected final Context mContext;
    protected String mUrl;
    protected CustomMediaController.onClickIsFullScreenListener mFullListener;
    protected IjkVideoView.OnDanmuControlListener mDanmuListener;

    LiveManager(Context context) {
        mContext = context;
    }

    public LiveManager setDataSource(String url) {
        mUrl = url;
        return this;
    }

    /** The listener is told about full-screen toggles and playback start, pause and seek. */
    public <L extends CustomMediaController.onClickIsFullScreenListener & IjkVideoView.OnDanmuControlListener> void setFullListen(L listener) {
        mFullListener = listener;
        mDanmuListener = listener;
    }

    public void setCameraFacingId(CameraStreamingSetting.CAMERA_FACING_ID facingId) {
    }

    public void switchCamera() {
    }

    public CustomMediaController getController() {
        return null;
    }

    public void switchScreen(Configuration configuration) {
    }

    /** status 1: a running live; anything else a recording. */
    public abstract void createView(FrameLayout container, int status, int orientation);

    public abstract void start() throws IOException;

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        /** flag 1: the host; 0: a viewer. */
        public LiveManager build(int flag) {
            // Any flag other than LiveShowActivity.LIVE_HOST gives a viewer.
            return flag == LiveShowActivity.LIVE_HOST ? new PublishManager(mContext) : new PlayManager(mContext);
        }
    }

    public static class PlayManager extends LiveManager {
        private IjkVideoView mVideoView;
        private CustomMediaController mController;
        /**
         * mStarted is set by start() once a path is given; mPlayingBeforePause is recorded by
         * pause(), so resume() restarts only a video that was playing.
         */
        private boolean mStarted;
        private boolean mPlayingBeforePause;

        PlayManager(Context context) {
            super(context);
        }

        @Override
        public void createView(FrameLayout container, int status, int orientation) {
            mVideoView = new IjkVideoView(mContext);
            mVideoView.setOnDanmuControlListener(mDanmuListener);
            container.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // The seek bar and time show only when status is not 1, that is, for a recording.
            mController = new CustomMediaController(mContext, status != 1);
            mController.setMediaPlayer(mVideoView);
            mController.setOnClickIsFullScreenListener(mFullListener);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            // The bar sits 48dp above the container's bottom edge.
            params.bottomMargin = DensityUtil.dip2px(mContext, 48);
            container.addView(mController, params);
            mVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mController.isShowing()) mController.hide();
                    else mController.show();
                }
            });
        }

        @Override
        public void start() throws IOException {
            // A null or empty address throws before mStarted is set, so a later resume() does
            // nothing.
            if (mUrl == null || mUrl.isEmpty()) throw new IOException("no address to play");
            mStarted = true;
            mVideoView.setVideoPath(mUrl);
            mVideoView.start();
        }

        @Override
        public void pause() {
            // For example, if the user paused the video before the screen paused, this records
            // false and resume() leaves it paused.
            mPlayingBeforePause = mVideoView != null && mVideoView.isPlaying();
            if (mVideoView != null) mVideoView.pause();
        }

        @Override
        public void resume() {
            // Before a successful start() this does nothing, which also keeps it from touching a
            // video view that was never made.
            if (mStarted && mPlayingBeforePause) mVideoView.start();
        }

        @Override
        public void destroy() {
            if (mVideoView != null) mVideoView.stopPlayback();
        }

        @Override
        public CustomMediaController getController() {
            return mController;
        }

        @Override
        public void switchScreen(Configuration configuration) {
            if (mVideoView != null) mVideoView.requestLayout();
        }

        /** The replay position in ms. */
        public long getPlayTime() {
            // 0 before createView; otherwise the video view's current position in ms.
            return mVideoView == null ? 0 : mVideoView.getCurrentPosition();
        }

        /** The recording has played to its end. */
        public boolean isFinish() {
            return mVideoView != null && mVideoView.isCompleted();
        }
    }

    /**
     * The host's camera: previewed in the container while the screen is resumed and published to
     * the data source address from start until destroy.
     */
    static class PublishManager extends LiveManager {
        /**
         * Front camera unless setCameraFacingId runs first; the camera setting is built in
         * createView, so a later change affects only switchCamera.
         */
        private CameraStreamingSetting.CAMERA_FACING_ID mFacingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        private MediaStreamingManager mStreaming;
        private StreamingProfile mProfile;

        PublishManager(Context context) {
            super(context);
        }

        @Override
        public void setCameraFacingId(CameraStreamingSetting.CAMERA_FACING_ID facingId) {
            mFacingId = facingId;
        }

        @Override
        public void createView(FrameLayout container, int status, int orientation) {
            AspectFrameLayout afl = new AspectFrameLayout(mContext);
            afl.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
            GLSurfaceView surface = new GLSurfaceView(mContext);
            afl.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(afl, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            mProfile = new StreamingProfile();
            mProfile.setVideoQuality(20).setAudioQuality(11).setEncodingSizeLevel(1);
            mProfile.setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY);
            mProfile.setEncodingOrientation(orientation == Orientation_LAND
                    ? StreamingProfile.ENCODING_ORIENTATION.LAND : StreamingProfile.ENCODING_ORIENTATION.PORT);
            CameraStreamingSetting setting = new CameraStreamingSetting()
                    .setCameraFacingId(mFacingId)
                    .setContinuousFocusModeEnabled(true)
                    .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                    .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);
            // Encodes with software codecs for both video and audio.
            mStreaming = new MediaStreamingManager(mContext, afl, surface, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
            // Prepared without a publish address; start() adds the address from setDataSource, so
            // the data source may be set any time before start().
            mStreaming.prepare(setting, mProfile);
        }

        @Override
        public void start() throws IOException {
            mProfile.setPublishUrl(mUrl);
            mStreaming.setStreamingProfile(mProfile);
            // start() needs createView first, because mProfile and mStreaming are created there; a
            // refused start becomes an IOException.
            if (!mStreaming.startStreaming()) throw new IOException("cannot publish to " + mUrl);
        }

        @Override
        public void pause() {
            // The null checks let pause, resume and destroy run even when createView never ran.
            if (mStreaming != null) mStreaming.pause();
        }

        @Override
        public void resume() {
            if (mStreaming != null) mStreaming.resume();
        }

        @Override
        public void destroy() {
            if (mStreaming != null) {
                // Publishing is stopped before the manager is released.
                mStreaming.stopStreaming();
                mStreaming.destroy();
            }
        }

        @Override
        public void switchCamera() {
            // Steps to the next facing by ordinal, wrapping at the camera count. With 2 cameras,
            // ordinal 0 goes to 1 and 1 goes back to 0; with 1 camera it always stays 0. Math.max
            // keeps a count of 0 from dividing by zero.
            int next = (mFacingId.ordinal() + 1) % Math.max(CameraStreamingSetting.getNumberOfCameras(), 1);
            mFacingId = CameraStreamingSetting.CAMERA_FACING_ID.values()[next];
            mStreaming.switchCamera(mFacingId);
        }

        @Override
        public void switchScreen(Configuration configuration) {
            // Uses the orientation of the new configuration, not the createView argument, and
            // tells the streaming manager so it adjusts.
            mProfile.setEncodingOrientation(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? StreamingProfile.ENCODING_ORIENTATION.LAND : StreamingProfile.ENCODING_ORIENTATION.PORT);
            mStreaming.setStreamingProfile(mProfile);
            mStreaming.notifyActivityOrientationChanged();
        }
    }
}
