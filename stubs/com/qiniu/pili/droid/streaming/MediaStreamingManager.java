// Stand-in for the streaming SDK's MediaStreamingManager (com.qiniu.pili.droid.streaming): a plain
// device stand-in that tracks preview and publishing state; it captures and sends nothing.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.View;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

public class MediaStreamingManager {

    private CameraStreamingSetting setting;
    private StreamingProfile profile;
    private boolean previewing, streaming;

    public MediaStreamingManager(Context context, AspectFrameLayout afl, GLSurfaceView surfaceView, AVCodecType codecType) {
        // No picture is drawn: keeping the surface hidden means GLSurfaceView never needs a renderer.
        if (surfaceView != null) surfaceView.setVisibility(View.INVISIBLE);
    }

    public boolean prepare(CameraStreamingSetting setting, StreamingProfile profile) {
        this.setting = setting;
        this.profile = profile;
        return true;
    }

    public boolean resume() {
        previewing = setting != null;
        return previewing;
    }

    public void pause() {
        previewing = false;
    }

    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID facingId) {
        if (setting == null) return false;
        setting.setCameraFacingId(facingId);
        return true;
    }

    public void setStreamingProfile(StreamingProfile profile) {
        this.profile = profile;
    }

    public void notifyActivityOrientationChanged() {
    }

    /** Starts publishing to the profile's publish URL; false before prepare or with no URL set. */
    public boolean startStreaming() {
        streaming = setting != null && profile != null && !TextUtils.isEmpty(profile.getPublishUrl());
        return streaming;
    }

    public boolean stopStreaming() {
        boolean was = streaming;
        streaming = false;
        return was;
    }

    public void destroy() {
        previewing = streaming = false;
        setting = null;
    }
}
