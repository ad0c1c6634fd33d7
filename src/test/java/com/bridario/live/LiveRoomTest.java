/*
 * Tests the live room screen's jobs, with Carol as a third user where one is needed. Each test
 * opens the room through LiveTestBase helpers and acts on its views. It then checks what other
 * users received, the rows shown and the server state read back through api. The documents test
 * serves its files from a local HTTP server, so that one download can be held open and its
 * cancellation on destroy observed. The private helpers tap the screen, open a chat row's
 * moderator popup and read a user's silence flag.
 */
package com.bridario.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridario.live.MediaController.CustomMediaController;
import com.bridario.live.rongcloud.ui.LiveShowActivity;
import com.bridario.live.rongcloud.ui.fragment.GiftFragment;
import com.bridario.live.rongcloud.ui.fragment.LiveViewersFragment;
import com.bridario.live.rongcloud.ui.gift.GiftItemView;
import com.bridario.live.rongcloud.ui.widget.HorizontalListView;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import master.flame.danmaku.ui.widget.DanmakuView;
import okhttp3.Call;

import testutil.Await;

/** The live room's jobs, for a viewer (Bob, u2) or the host (Alice, u1). */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest extends LiveTestBase {

    @Test
    public void commentIsStoredAndSentWithItsMsgId() throws Exception {
        String host = joinAs(1);
        LiveShowActivity show = watch(2, room);
        click(show, R.id.ivChat);
        ((EditText) show.findViewById(R.id.etInput)).setText("hello");
        click(show, R.id.sendInput);
        // The comment is both sent to the host as a text message and stored on the server, and the
        // message's extra holds the stored msgId, which ties the two together.
        JsonObject sent = received(host, "RC:TxtMsg", c -> c.get("content").getAsString().equals("hello"));
        JsonObject stored = api(1, "live/HistoryComment/z1", obj("oldest", Integer.MAX_VALUE, "count", 10)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("hello", stored.get("text").getAsString());
        assertEquals(stored.get("msgId").getAsString(), sent.get("extra").getAsString());
        // The viewer's own list shows the row as the name, a colon and the text.
        Await.until(() -> rows(show).contains("Bob: hello"));
    }

    @Test
    public void likeCountsAndReachesTheRoom() throws Exception {
        String host = joinAs(1);
        LiveShowActivity show = watch(2, room);
        click(show, R.id.ivLove);
        // One tap shows a heart count of 1 and sends a gift message to the host; the test's own
        // like call through api then reports a like count of 2.
        Await.until(() -> "1".equals(text(show, R.id.tvHeartCount)));
        assertEquals("Bob 给主播点了赞", received(host, "LIVE:GiftMsg", c -> true).get("content").getAsString());
        assertEquals(2, api(1, "live/sendlike/z1", null).getAsJsonObject().get("like_count").getAsInt());
    }

    @Test
    public void giftLeavesTheBagAndIsSent() throws Exception {
        String host = joinAs(1);
        LiveShowActivity show = watch(2, room);
        // sendFirstGift sends the first gift in the bar. The host receives gift id 1, and the
        // viewer's bag then reports a count of 2 for its first item.
        sendFirstGift(show);
        JsonObject gift = received(host, "LIVE:GiftMsg", c -> "gift".equals(c.get("type").getAsString()));
        assertEquals(1, gift.get("giftId").getAsInt());
        assertEquals(2, api(2, "mybag", null).getAsJsonObject().getAsJsonArray("item").get(0).getAsJsonObject().get("count").getAsInt());
        GiftItemView banner = show.findViewById(R.id.first_gift_view);
        // The top gift banner shows the gift and the top gift counter reads 1.
        Await.until(() -> banner.isShow() && "1".equals(text(show, R.id.tvtopgift)));
    }

    @Test
    public void giftSendFinishesWithTheTappedGift() throws Exception {
        String host = joinAs(1);
        LiveShowActivity show = watch(2, room);
        HorizontalListView bar = sendFirstGift(show);
        // Tapping another gift before the replies arrive leaves the sent gift unchanged, so the
        // host still receives id 1.
        bar.performItemClick(null, 1, 2); // another gift chosen before the replies come
        assertEquals(1, received(host, "LIVE:GiftMsg", c -> "gift".equals(c.get("type").getAsString())).get("giftId").getAsInt());
    }

    @Test
    public void giftBarAddedToAContainerSurvivesItsViewBeingMadeAgain() throws Exception {
        LiveShowActivity show = watch(2, room);
        GiftFragment bar = new GiftFragment();
        FragmentManager fragments = show.getSupportFragmentManager();
        // Adding, detaching and re-attaching the fragment makes it build its view again, and the
        // new view has to sit in the same container.
        fragments.beginTransaction().add(R.id.flfragment, bar).commitNow();
        fragments.beginTransaction().detach(bar).commitNow();
        fragments.beginTransaction().attach(bar).commitNow();
        assertEquals(show.findViewById(R.id.flfragment), bar.getView().getParent());
    }

    @Test
    public void danmakuStaysAfterBackClosesTheInput() throws Exception {
        LiveShowActivity show = watch(2, room);
        DanmakuView danmaku = show.findViewById(R.id.chat_danmuview);
        Await.until(danmaku::isPrepared);
        click(show, R.id.ivChat);
        // Back with the input open closes the input, and the danmaku toggle still responds
        // afterwards, with the toast checked below.
        show.onBackPressed();
        assertEquals(View.GONE, show.findViewById(R.id.llinputparent).getVisibility());
        click(show, R.id.ivDanmu);
        assertEquals("弹幕已关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyCommentsShowInTimeOrder() throws Exception {
        // Carol posts two comments before Bob opens the room, so they arrive as history, and the
        // earlier one has to be listed first.
        api(3, "live/sendcomment/z1", obj("text", "earlier", "play_time", 0));
        api(3, "live/sendcomment/z1", obj("text", "later", "play_time", 0));
        LiveShowActivity show = watch(2, room);
        Await.until(() -> rows(show).contains("Carol: later"));
        assertTrue(rows(show).indexOf("Carol: earlier") < rows(show).indexOf("Carol: later"));
    }

    @Test
    public void audienceCountFollowsJoinsAndQuits() throws Exception {
        joinAs(1);
        LiveShowActivity show = watch(2, room);
        String carol = joinAs(3);
        // Carol's join command raises the viewer count text, and her quit command together with
        // leaving the chat room lowers it again.
        commandAs(carol, 3, "user.join", "u3");
        Await.until(() -> text(show, R.id.commTv).equals("2人观看"));
        commandAs(carol, 3, "user.quit", "u3");
        relay(carol, "chatroom/quit", obj("roomId", ROOM));
        Await.until(() -> text(show, R.id.commTv).equals("1人观看"));
    }

    @Test
    public void viewerSeesTheHostsQuitAlert() throws Exception {
        String host = joinAs(1);
        LiveShowActivity show = watch(2, room);
        // The host's user.quit command makes the viewer's room show its alert, and confirming the
        // alert finishes the room.
        commandAs(host, 1, "user.quit", "u1");
        Await.until(() -> show.mAlertView != null && show.mAlertView.isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(show::isFinishing);
    }

    @Test
    public void anchorBansAndUnbansAViewer() throws Exception {
        // host() opens the room as Alice, who can moderate; Bob then joins and posts two comments.
        LiveShowActivity show = host();
        String bob = joinAs(2);
        commentAs(bob, 2, "spam");
        commentAs(bob, 2, "hi");
        Await.until(() -> rows(show).contains("Bob: hi"));
        openPopup(show, "Bob: spam", R.id.ban_btn);
        // The tap outside the popup has to dismiss it before the popup is opened again.
        tap(1, 1); // outside the popup, which sits at the bottom
        assertFalse(shadowOf(show.getApplication()).getLatestPopupWindow().isShowing());
        Button ban = openPopup(show, "Bob: spam", R.id.ban_btn);
        // The popup's button text is filled in asynchronously and depends on whether Bob is
        // silenced, so the test waits for it before clicking.
        Await.until(() -> ban.getText().toString().equals("禁言"));
        ban.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        // Confirming sends Bob a user.silence command with silence 1, marks him silenced on the
        // server and removes his spam row from the host's list.
        JsonObject silence = received(bob, "RC:CmdMsg", c -> c.get("name").getAsString().equals("user.silence"));
        assertTrue(silence.get("data").getAsString().contains("\"silence\":1"));
        assertTrue(silenced(2));
        Await.until(() -> !rows(show).contains("Bob: spam"));

        // The popup on another of Bob's rows now shows the unban text, and its click clears the
        // silence with no confirmation step.
        Button unban = openPopup(show, "Bob: hi", R.id.ban_btn);
        Await.until(() -> unban.getText().toString().equals("解除禁言"));
        unban.performClick();
        Await.until(() -> !silenced(2));
    }

    @Test
    public void deleteAndWarnRemovesTheRow() throws Exception {
        LiveShowActivity show = host();
        String bob = joinAs(2);
        commentAs(bob, 2, "rude");
        Await.until(() -> rows(show).contains("Bob: rude"));
        // Delete-and-warn sends Bob a user.warning command naming the bare id u2, drops the row
        // and deletes the stored comment, which leaves the history empty.
        openPopup(show, "Bob: rude", R.id.delete_alert_btn).performClick();
        JsonObject warning = received(bob, "RC:CmdMsg", c -> c.get("name").getAsString().equals("user.warning"));
        assertTrue(warning.get("data").getAsString().contains("\"userId\":\"u2\""));
        Await.until(() -> !rows(show).contains("Bob: rude"));
        assertEquals(0, api(1, "live/HistoryComment/z1", obj("oldest", Integer.MAX_VALUE, "count", 10)).getAsJsonArray().size());
    }

    @Test
    public void documentsTabOpensAPdfAndAWebPage() throws Exception {
        // One body is served for every path, the HTML page included, and the viewer reads it as
        // two pages.
        byte[] pdf = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n")
                .getBytes(StandardCharsets.ISO_8859_1);
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch held = new CountDownLatch(1);
        AtomicInteger pdfs = new AtomicInteger();
        files.createContext("/", x -> {
            try {
                // The server counts PDF requests, and the second one blocks on the latch until the
                // finally block releases it, so that download is still running when the room is
                // destroyed.
                if (x.getRequestURI().getPath().endsWith(".pdf") && pdfs.incrementAndGet() == 2) held.await(); // the second download waits
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            x.sendResponseHeaders(200, pdf.length);
            x.getResponseBody().write(pdf);
            x.close();
        });
        files.start();
        String base = "http://127.0.0.1:" + files.getAddress().getPort();
        // The room is copied so that its first two documents can point at the local server while
        // the shared room object stays unchanged.
        JsonObject zoom = room.deepCopy();
        JsonArray docs = zoom.getAsJsonArray("documents");
        docs.get(0).getAsJsonObject().addProperty("url", base + "/agenda.pdf");
        docs.get(1).getAsJsonObject().addProperty("url", base + "/index.html");
        try {
            LiveShowActivity show = watch(2, zoom);
            ((ViewPager) show.findViewById(R.id.viewpager)).setCurrentItem(2);
            ListView list = show.findViewById(R.id.lstDocument);
            list.performItemClick(null, 0, 0);
            PDFView pdfView = show.findViewById(R.id.pdfView);
            Await.until(() -> pdfView.getPageCount() == 2);
            // The title shows the document name followed by the current page and the page count.
            assertEquals("Agenda  1 / 2", text(show, R.id.title_tv));
            list.performItemClick(null, 1, 1);
            // A non-PDF document opens in the web view, which then replaces the PDF view on
            // screen.
            assertEquals(base + "/index.html", shadowOf((android.webkit.WebView) show.findViewById(R.id.webView)).getLastLoadedUrl());
            assertEquals(View.VISIBLE, show.findViewById(R.id.webView).getVisibility());
            assertEquals(View.GONE, pdfView.getVisibility());
            // Opening the PDF again starts the second download, which the server holds.
            list.performItemClick(null, 0, 0);
            // The download is found among OkGo's running OkHttp calls whose URL starts with the
            // local server's address.
            Supplier<List<Call>> downloads = () -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCalls().stream()
                    .filter(c -> c.request().url().toString().startsWith(base)).collect(Collectors.toList());
            Await.until(() -> downloads.get().size() == 1);
            Call download = downloads.get().get(0);
            destroy(show);
            // Destroying the room cancels its running download.
            assertTrue(download.isCanceled());
        } finally {
            // Releasing the latch lets the held handler return before the server stops.
            held.countDown();
            files.stop(0);
        }
    }

    @Test
    public void viewersTabListsViewers() throws Exception {
        LiveShowActivity show = host();
        joinAs(2);
        joinAs(3);
        // Carol is silenced through the API before the viewers tab is opened.
        api(1, "live/setSilence/z1", obj("user_id", "u3", "silence", 1));
        ((ViewPager) show.findViewById(R.id.viewpager)).setCurrentItem(3);
        ListView list = null;
        for (Fragment f : show.getSupportFragmentManager().getFragments()) {
            // The viewers fragment's root view is the list.
            if (f instanceof LiveViewersFragment) list = (ListView) f.getView();
        }
        ListView viewers = list;
        // Three viewers appear: silenced Carol is listed first with a marker after her name, then
        // Bob.
        Await.until(() -> viewers.getAdapter().getCount() == 3);
        assertEquals("Carol (已禁言)", viewers.getAdapter().getItem(0));
        assertEquals("Bob", viewers.getAdapter().getItem(1));
    }

    @Test
    public void fullAndSmallScreenSwitch() throws Exception {
        LiveShowActivity show = watch(2, room);
        View live = show.findViewById(R.id.live_rl);
        // In the small layout the small controls are shown and the chat list is hidden.
        assertEquals(View.VISIBLE, show.findViewById(R.id.rlsmallctl).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.chat_listview).getVisibility());
        CustomMediaController controller = (CustomMediaController) ((FrameLayout) show.findViewById(R.id.player_surface)).getChildAt(1);
        // The full-screen toggle is the media controller's last child.
        View toggle = controller.getChildAt(controller.getChildCount() - 1);
        toggle.performClick();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, live.getLayoutParams().height);
        assertEquals(View.VISIBLE, show.findViewById(R.id.chat_listview).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.rlsmallctl).getVisibility());
        click(show, R.id.ivSmall);
        // Small mode sets the player height to a third of the activity's height field.
        assertEquals(show.height / 3, live.getLayoutParams().height);
        assertEquals(View.GONE, show.findViewById(R.id.chat_listview).getVisibility());
        toggle.performClick(); // the bar's toggle asks for the mode the room does not show
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, live.getLayoutParams().height);
        click(show, R.id.ivSmall);
        // The small layout's full button gives the same result as the controller's toggle.
        click(show, R.id.ivFull);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, live.getLayoutParams().height);
        assertEquals(View.GONE, show.findViewById(R.id.rlsmallctl).getVisibility());
    }

    /** A tap on the screen, routed to the window under it as the window manager does. */
    private static void tap(float x, float y) {
        // A down and an up at the same time and place make a tap, and ShadowUiAutomation routes it
        // to the window under that point.
        long now = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the chat row as a moderator and returns the popup's view of that id. */
    private <T extends View> T openPopup(LiveShowActivity show, String row, int id) {
        // The row is clicked at its position in the chat list, so the given text has to match a
        // row exactly.
        int position = rows(show).indexOf(row);
        ((ListView) show.findViewById(R.id.chat_listview)).performItemClick(null, position, position);
        PopupWindow popup = shadowOf(show.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup is the latest one the application showed, and its content view holds the
        // moderator buttons.
        return popup.getContentView().findViewById(id);
    }

    private boolean silenced(int n) {
        try {
            // Reads the user's silence flag from the server as the host, turning the checked
            // exception into an AssertionError so that Await conditions can call this helper
            // without a throws clause.
            return api(1, "live/getZoomUser/z1", obj("user_id", "u" + n)).getAsJsonObject().get("silence").getAsBoolean();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
