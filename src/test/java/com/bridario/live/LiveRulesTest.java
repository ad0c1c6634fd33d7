/*
 * Robolectric tests that drive LiveShowActivity against the stub server through LiveTestBase. Each
 * test first opens room z1, either as the app's viewer (user 2, Bob) or as its host. Other users
 * then act on the room through the chat relay and the live API. Because replies arrive
 * asynchronously, every assertion is preceded by polling with Await.until or by advancing the main
 * looper's clock, so the screen has reached the state under test before it is read.
 */
package com.bridario.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridario.live.rongcloud.ui.LiveShowActivity;
import com.bridario.live.rongcloud.ui.gift.GiftItemView;
import com.bridario.live.rongcloud.ui.widget.HorizontalListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Supplier;

import testutil.Await;

/** The rules the room's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest extends LiveTestBase {

    @Test
    public void giftBannersComboQueueAndGiveWayToMine() throws Exception {
        // Alice, Carol and Dave join through the relay before Bob opens the room, so their sends
        // reach his screen as room messages from other users.
        String alice = joinAs(1), carol = joinAs(3), dave = joinAs(4);
        LiveShowActivity show = watch(2, room);
        // These are the three gift banners. A gift either takes a free banner or raises the count
        // on a banner already showing the same sender and gift.
        GiftItemView first = show.findViewById(R.id.first_gift_view), second = show.findViewById(R.id.second_gift_view),
                third = show.findViewById(R.id.third_gift_view);
        giftAs(carol, 3, 1);
        Await.until(first::isShow);
        // The same sender sends the same gift again, so the first banner's count becomes x2
        // instead of a second banner opening.
        giftAs(carol, 3, 1);
        Await.until(() -> count(first).equals("x2"));
        giftAs(dave, 4, 3); // Bob has none of gifts 2 and 3: still named apart, so Dave's next gift waits, not a combo
        giftAs(alice, 1, 1);
        // Dave's gift 3 and Alice's gift 1 take the second and third banners, so all three banners
        // are now busy.
        Await.until(() -> second.isShow() && third.isShow());
        giftAs(dave, 4, 2);
        // Five gifts have been sent so far: Carol two, Dave two and Alice one. Waiting for
        // tvtopgift to read 5 means the last gift reached the screen before the banners are read.
        Await.until(() -> "5".equals(text(show, R.id.tvtopgift)));
        // all three busy: the second gift waits
        assertEquals("Carol", first.getGift().getUserInfo().getName());
        assertEquals(3, second.getGift().getGiftId());
        assertEquals("Alice", third.getGift().getUserInfo().getName());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Bob's banner ends a second after the others
        // Bob sends from his own gift bar. The test expects his gift to take the first banner,
        // replacing Carol's, even though Dave's gift has waited longer.
        sendFirstGift(show);
        Await.until(() -> first.isShow() && "Bob".equals(first.getGift().getUserInfo().getName()));

        // When the other two banners end, the waiting gift takes a free one; Bob's banner stays at x1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GiftItemView.SHOW_MS - 1000));
        // The other banners started about a second before Bob's, so after SHOW_MS - 1000 more
        // milliseconds only theirs have ended. Dave's waiting gift 2 takes the freed second
        // banner, while Bob's banner is still up at x1.
        assertEquals("x1", count(first));
        assertEquals(2, second.getGift().getGiftId());
        // NAMES[4] is "Dave 100%", and the percent sign must come through as plain text.
        assertEquals(NAMES[4], second.getGift().getUserInfo().getName());
    }

    @Test
    public void moderationCommandsCountOnlyFromTheAnchor() throws Exception {
        String alice = joinAs(1), carol = joinAs(3);
        LiveShowActivity show = watch(2, room);
        // The silence command names u2, which is Bob, the app's own user.
        String silence = "{\"userId\":\"u2\",\"silence\":1,\"commentId\":-1}";
        // Carol sends a marker, then the command, then "after". Once "after" shows, her command
        // has already been handled, so the missing dialog is a real result and not a race.
        sendAs(carol, 3, "RC:TxtMsg", obj("content", "marker"));
        commandAs(carol, 3, "user.silence", silence);
        sendAs(carol, 3, "RC:TxtMsg", obj("content", "after"));
        Await.until(() -> rows(show).contains("Carol: after"));
        assertNull(ShadowDialog.getLatestDialog());
        // The marker row still carries Carol's user id, so her command left the earlier rows as
        // they were.
        assertEquals("u3", show.getChatListAdapter().getMsgList().get(rows(show).indexOf("Carol: marker")).getUserInfo().getUserId());

        // The same command sent by user 1 does take effect: a dialog opens, the chat icon answers
        // with a toast and the input bar stays hidden.
        commandAs(alice, 1, "user.silence", silence);
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(show, R.id.ivChat);
        assertEquals("你已被禁言", ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.GONE, show.findViewById(R.id.llinputparent).getVisibility());
    }

    @Test
    public void commentPlayTimeIsTheLiveAgeOrTheReplayPosition() throws Exception {
        // Each half works on a deep copy, so the seed room kept in the shared room field is never
        // changed.
        JsonObject live = room.deepCopy();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The start time is a yyyyMMddHHmmss number in the default zone, 90 seconds in the past.
        // The accepted range of 90 to 150 allows for the time spent joining and waiting.
        live.addProperty("publish_start_time", Long.parseLong(format.format(new Date(System.currentTimeMillis() - 90000))));
        LiveShowActivity show = watch(2, live);
        long age = comment(show, "live");
        assertTrue("age " + age, age >= 90 && age <= 150);
        show.finish();

        JsonObject replay = room.deepCopy();
        // With status 2, play opens the room as a replay, whose playbackURL the base class
        // registers as a 60-second media file.
        replay.addProperty("status", 2);
        exec("play", replay.toString(), "{}");
        LiveShowActivity again = joined(started(LiveShowActivity.class, main), 2);
        // The test waits for playback to start at position 0 and then advances the clock 5
        // seconds. It expects the stored play time to be exactly 5, the replay position.
        Await.until(() -> again.getPlayTime() == 0 && isPlaying(again));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5, comment(again, "replay"));
    }

    @Test
    public void sentGiftSlotCountsDownThenShowsWhatIsLeft() throws Exception {
        LiveShowActivity show = watch(2, room);
        HorizontalListView bar = sendFirstGift(show);
        // Read once before the looper runs: a timer tick may already wait in its queue.
        Supplier<String> slot = () -> ((TextView) ((LinearLayout) bar.getAdapter().getView(0, null, bar)).getChildAt(2)).getText().toString();
        // seen records each distinct text in order, so repeated polls that read the same text add
        // nothing.
        List<String> seen = new ArrayList<>(List.of(slot.get()));
        Await.until(() -> {
            String shown = slot.get();
            if (!seen.get(seen.size() - 1).equals(shown)) seen.add(shown);
            // Polling stops once the slot is back at x2 after having shown 1s, so the starting x2
            // alone never ends the wait.
            return shown.equals("x2") && seen.contains("1s");
        });
        // 0 is set and cleared in the same tick, so the slot goes from 1s back to the count left.
        assertEquals(List.of("x2", "3s", "2s", "1s", "x2"), seen);
    }

    @Test
    public void hostTimerCountsFromZeroInAnyZoneAndEndsWithTheRoom() throws Exception {
        // The default zone is restored in finally so other tests in the same JVM do not run in
        // Kolkata.
        TimeZone zone = TimeZone.getDefault();
        // This zone is offset from UTC by a half hour. The display must still start at 00:00:01,
        // so the timer may not depend on the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            LiveShowActivity show = host();
            assertEquals("00:00:01", text(show, R.id.NamTv));
            destroy(show);
            // Two more seconds after destroy leave the text at 00:00:01, which shows no tick ran
            // once the room closed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("00:00:01", text(show, R.id.NamTv)); // the timer ends with the room
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void giftAs(String token, int n, int giftId) throws Exception {
        // The JSON is built by string concatenation. This works only because no name contains a
        // quote or backslash; the percent sign in NAMES[4] needs no escaping.
        String json = "{\"userName\":\"" + NAMES[n] + "\",\"giftId\":" + giftId + "}";
        sendAs(token, n, "LIVE:GiftMsg", obj("type", "gift", "content", "", "giftId", giftId, "userName", NAMES[n], "contentJson", json));
    }

    private static String count(GiftItemView view) {
        // The third child of a GiftItemView is its count label, for example "x2".
        return ((TextView) view.getChildAt(2)).getText().toString();
    }

    /**
     * The video view is the first child of player_surface.
     */
    private static boolean isPlaying(LiveShowActivity show) {
        return ((com.bridario.live.widget.media.IjkVideoView) ((android.widget.FrameLayout) show.findViewById(R.id.player_surface)).getChildAt(0)).isPlaying();
    }

    /** Sends a comment through the room's input; returns the play time the server stored. */
    private long comment(LiveShowActivity show, String text) throws Exception {
        click(show, R.id.ivChat);
        ((EditText) show.findViewById(R.id.etInput)).setText(text);
        click(show, R.id.sendInput);
        // A one-element array lets the lambda write the result, and -1 means no matching comment
        // has been found yet.
        long[] playTime = {-1};
        Await.until(() -> {
            try {
                // The history is fetched as user 1. If several comments carry the same text, the
                // last one in the returned array wins.
                for (com.google.gson.JsonElement c : api(1, "live/HistoryComment/z1", obj("oldest", Integer.MAX_VALUE, "count", 10)).getAsJsonArray()) {
                    if (c.getAsJsonObject().get("text").getAsString().equals(text)) playTime[0] = c.getAsJsonObject().get("playTime").getAsLong();
                }
            } catch (Exception e) {
                // The lambda cannot throw a checked exception, so a failing call is rethrown as an
                // AssertionError, which fails the test.
                throw new AssertionError(e);
            }
            return playTime[0] >= 0;
        });
        return playTime[0];
    }
}
