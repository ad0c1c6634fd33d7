/*
 * Shows a camera preview before a live broadcast starts and hands the chosen settings to the live
 * screen. onCreate parses the room JSON from the intent, fills in the anchor's portrait and name,
 * wires the buttons, prepares a MediaStreamingManager over the preview views, and builds the
 * confirm dialog, in that order. The switch and rotate buttons change the camera facing and the
 * encoding orientation on the running manager. Confirming stores the facing in
 * LiveShowActivity.mFacingId, sends a local broadcast carrying the requested orientation, and
 * finishes. The activity's resume, pause and destroy are forwarded to the manager.
 */
package com.bridario.live.rongcloud.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.squareup.picasso.Picasso;
import com.bridario.live.R;
import com.bridario.live.rongcloud.model.Zoom;
import com.bridario.livelayout.CustomRoundView;

public class LivePreviewActivity extends AppCompatActivity{

    /**
     * The extra under this key carries the room as JSON, which Zoom.formJson turns into mZoom.
     */
    public static final String KEY_TARGETID = "targetId";
    private GLSurfaceView mGlSurfaceView;
    private MediaStreamingManager mMediaStreamingManager;
    private StreamingProfile mProfile;
    private Button mCloseBtn;
    private CustomRoundView mFaceCrv;
    private TextView mNameTv;
    private ImageView mTurnOrientationIv;

    /**
     * Flipped by the rotate button; it picks the dialog's tip text.
     */
    private boolean isPortrait = true;//手机是否竖屏

    private Button mSwitchBtn;
    private Button mStartLiveBtn;
    private AlertDialog mLiveDialog;
    private TextView mContentTv;
    /**
     * Stepped modulo the number of cameras in switchCamera, then matched against the facing-id
     * ordinals.
     */
    private int mCurrentCamFacingIndex;
    /**
     * Starts true like isPortrait and flips in the same click, so the two stay equal.
     */
    private boolean mIsEncOrientationPort = true;
    private Zoom mZoom;
    private AspectFrameLayout mAfl;
    private CameraStreamingSetting.CAMERA_FACING_ID mFacingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Action of the local broadcast sent on confirm; LIVE goes in its "action" extra.
     */
    public static final String FLAG = "ZXLLivePluginCast";
    public static final String LIVE = "ZXLLivePlugin:START_LIVE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_preview);
        String zoomJson = getIntent().getStringExtra(KEY_TARGETID);
        Log.i("roomJson",zoomJson);
        mZoom = Zoom.formJson(zoomJson);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        initView();
        bindEvent();
        initLive();
        initDialog();


    }

    @Override
    protected void onResume() {
        super.onResume();
        mMediaStreamingManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMediaStreamingManager.pause();
    }

    @Override
    protected void onDestroy() {
        // The manager is destroyed before super.onDestroy, while the activity and its views still
        // exist.
        mMediaStreamingManager.destroy();
        super.onDestroy();
    }

    /**
     * With two cameras the index cycles 0, 1, 0, and each value maps to the facing id whose
     * ordinal equals it. Any index matching neither BACK nor FRONT maps to CAMERA_FACING_3RD. The
     * result is kept in mFacingId so that the confirm button passes it on.
     */
    private void switchCamera() {
        mCurrentCamFacingIndex = (mCurrentCamFacingIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
        if (mCurrentCamFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
            mFacingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        } else if (mCurrentCamFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
            mFacingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else {
            mFacingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }

        mMediaStreamingManager.switchCamera(mFacingId);
    }

    /**
     * Prefers a third camera, then the front one, and falls back to the back camera without
     * checking it.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID chooseCameraFacingId() {
        if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        } else if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        }
    }

    private void initView() {
        mAfl = (AspectFrameLayout)findViewById(R.id.cameraPreview_afl) ;
        mAfl.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        mGlSurfaceView = (GLSurfaceView) findViewById(R.id.cameraPreview_surfaceView);
        mCloseBtn = (Button) findViewById(R.id.close_btn);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mFaceCrv = (CustomRoundView) findViewById(R.id.face_Crv);
        mTurnOrientationIv = (ImageView) findViewById(R.id.turn_orientation_iv);
        mSwitchBtn = (Button) findViewById(R.id.camera_switch_btn);
        mStartLiveBtn = (Button) findViewById(R.id.start_live_btn);

        String face_url = mZoom.getAnchor_portrait();
        // Only a non-blank URL is loaded; the placeholder shows while it loads and the same image
        // replaces it if the load fails.
        if (face_url != null && face_url.trim().length() != 0) {
            Picasso
                    .with(this)
                    .load(face_url)
                    .fit()
                    .placeholder(R.mipmap.ic_headpic)
                    .error(R.mipmap.ic_headpic)
                    .into(mFaceCrv);
        }
        mNameTv.setText(mZoom.getAnchor_name());
    }

    private void bindEvent() {
        mSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });

        //屏幕旋转，同时切换推流编码方向
        mTurnOrientationIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPortrait) {
                    isPortrait = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横向
                } else {
                    isPortrait = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//纵向
                }
                // The outgoing stream's encoding orientation follows the screen. The profile is
                // re-applied and the manager is told of the change, so the new direction takes
                // effect on the live encoder.
                mIsEncOrientationPort = !mIsEncOrientationPort;
                mProfile.setEncodingOrientation(mIsEncOrientationPort ? StreamingProfile.ENCODING_ORIENTATION.PORT : StreamingProfile.ENCODING_ORIENTATION.LAND);
                mMediaStreamingManager.setStreamingProfile(mProfile);
                mMediaStreamingManager.notifyActivityOrientationChanged();
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mStartLiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tip matches the orientation the stream will start in.
                if (isPortrait) {
                    mContentTv.setText(getResources().getString(R.string.start_live_tip_por));
                } else {
                    mContentTv.setText(getResources().getString(R.string.start_live_tip_lan));
                }
                mLiveDialog.show();
            }
        });
    }

    private void initLive() {

        CameraStreamingSetting.CAMERA_FACING_ID facingId = chooseCameraFacingId();
        // Seeds the index and mFacingId from the chosen camera, so the first switch moves on from
        // that camera and confirming without a switch passes it on.
        mCurrentCamFacingIndex = facingId.ordinal();
        mFacingId = facingId;


        mProfile = new StreamingProfile();

        // Video and audio quality are SDK preset levels; encoding favours quality over bitrate.
        mProfile.setVideoQuality(20)//视频质量
                .setAudioQuality(11)//音频质量
                .setEncodingSizeLevel(1);
        mProfile.setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY);

        CameraStreamingSetting cameraStreamingSetting = new CameraStreamingSetting();
        cameraStreamingSetting.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setCameraFacingId(facingId)
                .setContinuousFocusModeEnabled(true)
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);
        // Software codecs are used for both audio and video; prepare must follow so resume in
        // onResume has a configured stream.
        mMediaStreamingManager = new MediaStreamingManager(this, mAfl, mGlSurfaceView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
        mMediaStreamingManager.prepare(cameraStreamingSetting,mProfile);
    }

    private void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.dialog_ban_speak, null);
        builder.setView(v);
        // With cancel off, only the two dialog buttons close it.
        builder.setCancelable(false);
        mContentTv = (TextView) v.findViewById(R.id.content_tv);
        v.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLiveDialog.dismiss();
            }
        });
        v.findViewById(R.id.sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The facing goes across through a static field before the broadcast is sent. The
                // orientation sent is whatever was last requested: the toggle's value, or the
                // activity's default if the button was never pressed.
                LiveShowActivity.mFacingId = mFacingId;
                Bundle bundle = new Bundle();
                bundle.putString("action",LIVE);
                bundle.putInt("orientation",getRequestedOrientation());
                Intent intent = new Intent(FLAG);
                intent.putExtras(bundle);
                mLocalBroadcastManager.sendBroadcast(intent);
                mLiveDialog.dismiss();
                finish();
            }
        });
        mLiveDialog = builder.create();
    }
}
