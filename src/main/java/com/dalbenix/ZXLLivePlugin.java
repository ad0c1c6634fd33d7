/*
 * Cordova plugin that lets a web page start native live streaming: execute dispatches the publish,
 * play, init and quit actions. init stores tenant, token, API URL and user in LiveInfo and
 * LiveKit, and startActive later checks that user. publish asks for camera, storage and audio
 * permissions, then opens the preview page. That page answers with a local broadcast whose action
 * extra decides what happens next: LIVE opens the live page in publishing mode, SHARE calls a
 * share callback in the web page, and anything else reports a stopped stream. The latest
 * CallbackContext and the data and target JSON from execute sit in fields shared by all these
 * paths, so each call replaces what the previous one stored.
 */
package com.dalbenix;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.international.CDVGetLanuageType;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.bridario.exe.R;
import com.bridario.live.rongcloud.LiveKit;
import com.bridario.live.rongcloud.model.LiveInfo;
import com.bridario.live.rongcloud.ui.LivePreviewActivity;

import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZXLLivePlugin extends CordovaPlugin {

    /**
     * Broadcast action the receiver listens for; the real event kind travels in the "action"
     * extra.
     */
    public static final String flag = "ZXLLivePluginCast";
    /**
     * 直播页面跳转标识
     */
    public static final String KEY_TARGETID = "targetId";
    /**
     * Replaced on every execute call, so publish, play and the LIVE broadcast answer whichever
     * call came last.
     */
    private CallbackContext callbackContext;
    public static final String LIVE = "ZXLLivePlugin:START_LIVE";
    public static final String SHARE = "ZXLLivePlugin:Share";
    public static final String STOP = "ZXLLivePlugin:Stop";
    /**
     * Arguments 0 and 1 of publish or play, kept for the preview page and for the later LIVE
     * broadcast.
     */
    private String mDataJson;
    private String mTargetJson;
    LocalBroadcastManager localBroadcastManager;
    ReceiveBroadCast receiveBroadCast;

    @Override
    protected void pluginInitialize() {
        // The streaming and chat kits are set up with the webview's context before any action
        // runs, and the receiver is registered here for the plugin's lifetime.
        StreamingEnv.init(this.webView.getContext());
        LiveKit.init(this.webView.getContext());
        rigisterCast();
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // Unknown actions fall through to the base class, which reports them as not handled; every
        // matched action returns true.
        if ("publish".equalsIgnoreCase(action)) {
            mDataJson = args.getString(0);
            mTargetJson = args.getString(1);
            publish();
            return true;
        } else if ("play".equalsIgnoreCase(action)) {
            mDataJson = args.getString(0);
            mTargetJson = args.getString(1);
            play();
        } else if ("init".equalsIgnoreCase(action)) {
            init(args.getJSONObject(0));
            // init answers at once with an empty JSON object.
            callbackContext.success(new JSONObject());

        } else if ("quit".equalsIgnoreCase(action)) {
            // quit does nothing when no live page is recorded, and it never answers the callback.
            if (LiveInfo.activity != null) {
                LiveInfo.activity.finishActionOpt();
            }
        } else {
            return super.execute(action, args, callbackContext);
        }
        return true;
    }

    /**
     * 第一次初始化调用
     *
     * @param jsonObject 初始化参数 ：
     *                   tenantId：租户id；token：各租户独有的token；userId：用户id；userName：用户名；
     *                   apiUrl：api地址
     */
    public void init(JSONObject jsonObject) {
        // optString gives an empty string for a missing key instead of throwing.
        LiveInfo.tenantId = jsonObject.optString("tenantId");
        LiveInfo.token = jsonObject.optString("token");
        LiveInfo.apiUrl = jsonObject.optString("apiUrl");
        // The language comes from a fixed constant, not from the init arguments.
        LiveInfo.language = CDVGetLanuageType.INTERNATIONAL;
        UserInfo user = new UserInfo(jsonObject.optString("userId"),
                jsonObject.optString("userName"), null);
        LiveKit.setCurrentUser(user);

    }

    /**
     * 播放直播
     */
    public void play() {
        // startActive answers the page: success once the live page opens.
        startActive(mDataJson, mTargetJson, 0, 0);
    }

    /**
     * 创建直播
     */
    public void publish() {
        // From Android 6.0, the three permissions are asked for at runtime, and the preview opens
        // only if all are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Acp.getInstance(cordova.getActivity()).
                    request(new AcpOptions.Builder()
                                    .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.RECORD_AUDIO)
                                    .setDeniedMessage(cordova.getActivity().getResources().getString(R.string.read_permission_for_camera))
                                    .setDeniedCloseBtn(cordova.getActivity().getResources().getString(R.string.close))
                                    .setDeniedSettingBtn(cordova.getActivity().getResources().getString(R.string.goto_setting))
                                    .build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    startPreview();
                                }

                                @Override
                                public void onDenied(List<String> permissions) {
                                    Toast.makeText(cordova.getActivity(), cordova.getActivity().getResources().getString(R.string.please_open_camera_permissions),
                                            Toast.LENGTH_LONG).show();
                                    // Denial ends the publish call with an error; the preview page
                                    // is not opened.
                                    callbackContext.error(cordova.getActivity().getResources().getString(R.string.not_permissions));
                                }
                            });
        } else {
            // Below Android 6.0, a direct camera check decides between opening the preview and
            // failing.
            if (PermissionTool.isCameraCanUse()) {
                startPreview();
            } else {
                callbackContext.error(cordova.getActivity().getResources().getString(R.string.not_permissions));
                Toast.makeText(cordova.getActivity(), cordova.getActivity().getResources().getString(R.string.please_open_camera_permissions), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 跳转页面
     *
     * @param dataJson   播放href或创建直播的数据对象
     * @param targetJson 目标对象，如Room
     * @param play       0播放1创建
     */
    private void startActive(String dataJson, String targetJson, int play, int screenOrientation) {
        // The callback gets success before the page is started. Without a user set by init, only a
        // toast appears and the callback gets no result.
        if (LiveKit.getCurrentUser() != null) {
            this.callbackContext.success(cordova.getActivity().getResources().getString(R.string.success));
        } else {
            Toast.makeText(cordova.getActivity(), cordova.getActivity().getResources().getString(R.string.link_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // play is 0 from play and 1 from the LIVE broadcast; orientation is 0 for play and taken
        // from the broadcast otherwise.
        LiveKit.StartActive(cordova.getActivity(), dataJson, targetJson, play, screenOrientation);
    }


    /**
     * 接收来自直播页面的分享事件和停推流事件
     */
    private void rigisterCast() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(flag);
        // A local broadcast manager delivers only inside this app's process, so only its own pages
        // reach the receiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(cordova.getActivity());
        localBroadcastManager.registerReceiver(receiveBroadCast, intentFilter);
    }

    /**
     * 直播分享事件响应
     *
     * @param data
     */
    private void share(Intent data) {
        Log.e("ZXLLivePlugin", "share success ");
        Toast.makeText(cordova.getActivity(), cordova.getActivity().getResources().getString(R.string.share_success), Toast.LENGTH_SHORT).show();
        String zoomId = data.getStringExtra("zoom_id");
        String portraitUrl = data.getStringExtra("portrait_url");
        String title = data.getStringExtra("title");
        JSONObject json = new JSONObject();
        String js = "";
        try {
            json.put("share_to", "post");
            json.put("zoom_id", zoomId);
            json.put("portrait_url", portraitUrl);
            json.put("title", title);
        } catch (JSONException e) {
            // This will never happen
        }
        // The JSON text is placed directly into the script as an object literal, and the guard
        // skips the call when the page defines no onLiveShare.
        js = String.format("window.onLiveShare && window.onLiveShare(%s);", json.toString());
        try {
            webView.sendJavascript(js);
        } catch (NullPointerException e) {
            // There is a chance the webview is dis-attached; we can't raise
            // an exception here, so just ignore
        } catch (Exception e) {
        }
    }

    /**
     * 主播停推事件响应
     *
     * @param data
     */
    private void streamStop(Intent data) {
        String room_id = data.getStringExtra("zoom_id");
        // The room id goes in as a quoted string; a missing extra is formatted as the text null.
        String js = String.format("window.onLiveStopPublish && window.onLiveStopPublish('%s');", room_id);
        try {
            webView.sendJavascript(js);
        } catch (NullPointerException e) {
            // There is a chance the webview is dis-attached; we can't raise
            // an exception here, so just ignore
        } catch (Exception e) {
        }
    }

    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String action = bundle.getString("action");
            // SHARE leads to share, LIVE opens the publishing page, and any other value, including
            // a missing action, is treated as a stream stop.
            if (SHARE.equals(action)) {
                share(intent);
            } else if (LIVE.equals(action)) {
                // getInt gives 0 when the broadcast carries no orientation.
                int orientation = bundle.getInt("orientation");
                // Reuses the JSON stored by the last publish or play call.
                startActive(mDataJson, mTargetJson, 1, orientation);
            } else {
                streamStop(intent);
            }
        }
    }

    /**
     * 启动直播预览
     */
    private void startPreview() {
        Intent intent = new Intent(cordova.getActivity(), LivePreviewActivity.class);
        // Only the data JSON is passed to the preview; the target JSON waits in its field until
        // the LIVE broadcast.
        intent.putExtra(ZXLLivePlugin.KEY_TARGETID, mDataJson);
        cordova.getActivity().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in pluginInitialize so the receiver no longer gets events.
        localBroadcastManager.unregisterReceiver(receiveBroadCast);
    }
}
