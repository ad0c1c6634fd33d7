/*
 * Tests the live plugin's page actions through LiveTestBase helpers. Each test starts the app as a
 * numbered test user and calls plugin actions with exec. It then checks the rooms opened, the
 * messages other users received and the server state read back through api. Events meant for the
 * page are checked in the web view's last loaded URL, once openBridge has prepared Cordova's
 * queue.
 */
package com.bridario.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bridario.live.rongcloud.LiveKit;
import com.bridario.live.rongcloud.ui.LivePreviewActivity;
import com.bridario.live.rongcloud.ui.LiveShowActivity;
import com.bridario.live.widget.media.IjkVideoView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import testutil.Await;

/** ZXLLivePlugin's actions and the page events it forwards. */
@RunWith(RobolectricTestRunner.class)
public class LivePluginTest extends LiveTestBase {
    private static final String PUBLISH_URL = "{\"url\":\"rtmp://127.0.0.1/publish/z1\"}";

    @Test
    public void initAndPlayOpenTheRoomAsAViewer() throws Exception {
        String host = joinAs(1);
        LiveShowActivity room = watch(2, this.room);
        FrameLayout surface = room.findViewById(R.id.player_surface);
        Await.until(() -> ((IjkVideoView) surface.getChildAt(0)).isPlaying());
        // The viewer's arrival reaches the host twice: as a user.join command carrying the bare id
        // u2, and as an info notice with the viewer's name.
        assertEquals("u2", received(host, "RC:CmdMsg", c -> c.get("name").getAsString().equals("user.join")).get("data").getAsString());
        assertEquals("Bob来了", received(host, "RC:InfoNtf", c -> true).get("message").getAsString());
    }

    @Test
    public void publishOpensThePreviewOnlyWithPermissions() throws Exception {
        startApp(1);
        // Without granted permissions, publish answers with an error result whose message is the
        // app's not_permissions string.
        Reply denied = exec("publish", room.toString(), PUBLISH_URL);
        Await.until(() -> !denied.results.isEmpty());
        assertEquals(PluginResult.Status.ERROR.ordinal(), denied.status());
        assertEquals(main.getString(com.bridario.exe.R.string.not_permissions), denied.results.get(0).getStrMessage());

        grantAll();
        exec("publish", room.toString(), PUBLISH_URL);
        // Publish starts the preview asynchronously, so the test waits for the started intent
        // before building the preview.
        Await.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        LivePreviewActivity preview = started(LivePreviewActivity.class, main);
        assertEquals("Alice", ((android.widget.TextView) preview.findViewById(R.id.name_tv)).getText().toString());
    }

    @Test
    public void previewConfirmOpensTheRoomAsHost() throws Exception {
        startApp(1);
        grantAll();
        exec("publish", room.toString(), PUBLISH_URL);
        Await.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        LivePreviewActivity preview = started(LivePreviewActivity.class, main);
        click(preview, R.id.start_live_btn);
        // The start button opens a confirmation dialog, and its sure_tv button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        Await.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(preview.isFinishing());
        // Confirming finishes the preview and starts the room with KEY_FLAG set to LIVE_HOST, and
        // in that mode the room shows the camera switch.
        assertEquals(LiveShowActivity.LIVE_HOST, shadowOf(main).peekNextStartedActivity().getIntExtra(LiveShowActivity.KEY_FLAG, -1));
        LiveShowActivity show = joined(started(LiveShowActivity.class, main), 1);
        assertEquals(android.view.View.VISIBLE, show.findViewById(R.id.camera_switch_btn).getVisibility());
    }

    @Test
    public void quitClosesTheRoom() throws Exception {
        String host = joinAs(1);
        LiveShowActivity show = watch(2, room);
        // Quit finishes the open room, after which the server drops u2@t1 from the members and the
        // host gets a user.quit command.
        assertTrue(exec("quit").handled); // no invalid-action error for the page
        assertTrue(show.isFinishing());
        Await.until(() -> !members().contains("u2@t1"));
        received(host, "RC:CmdMsg", c -> c.get("name").getAsString().equals("user.quit"));
    }

    @Test
    public void shareReachesWindowOnLiveShare() throws Exception {
        LiveShowActivity show = watch(2, room);
        WebView page = openBridge();
        click(show, R.id.ivShare);
        // The share dialog's first item is the one that reaches the page, with the room's zoom_id
        // z1 in the event data.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Await.until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("window.onLiveShare"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"zoom_id\":\"z1\""));
    }

    @Test
    public void hostEndOfLiveStopsPublishingAndReachesWindowOnLiveStopPublish() throws Exception {
        startApp(1);
        WebView page = openBridge();
        // The host room is started directly for room z1 and the local stream URL, without going
        // through the preview.
        LiveKit.StartActive(main, room.toString(), PUBLISH_URL, 1, 1);
        LiveShowActivity show = joined(started(LiveShowActivity.class, main), 1);
        // The close button asks to confirm, and the dialog's positive button ends the live.
        click(show, R.id.close_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("window.onLiveStopPublish('z1')"));
        assertTrue(show.isFinishing());
        // Once the host has ended the live, the room's status read back through the like endpoint
        // is 2.
        assertEquals(2, api(1, "live/sendlike/z1", null).getAsJsonObject().get("status").getAsInt());
        Await.until(() -> !members().contains("u1@t1"));
    }

    /**
     * Grants the three permissions that publish checks to the application, so the next publish
     * gets past its check.
     */
    private void grantAll() {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** Lets Cordova's native-to-JS queue load its scripts into the page, as the page's bridge would. */
    private WebView openBridge() throws Exception {
        // appView is private in CordovaActivity, and so is the queue inside CordovaWebViewImpl, so
        // both are reached by reflection.
        Field view = CordovaActivity.class.getDeclaredField("appView");
        view.setAccessible(true);
        CordovaWebView web = (CordovaWebView) view.get(main);
        // After the bridge mode is set, scripts the plugin sends to the page appear as the web
        // view's last loaded URL, which is where the tests look for them.
        Field queue = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        queue.setAccessible(true);
        ((NativeToJsMessageQueue) queue.get(web)).setBridgeMode(1);
        return (WebView) web.getView();
    }
}
