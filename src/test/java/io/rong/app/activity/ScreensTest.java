/*
 * Robolectric tests of the contact, friend, discussion, search and location screens, built on
 * ImHarness. Each test logs in, opens a screen with open(), clicks its views and reads the
 * results. The results checked are view text, the next started intent, or the result code and
 * extras the screen set. Server-side state is changed or checked through im(), imPost, relay and
 * signIn. Because replies are asynchronous, each check waits with Await.until, often together with
 * settled().
 */
package io.rong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.app.R;
import io.rong.app.database.UserInfos;
import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.Await;
import testutil.ImHarness;

public class ScreensTest extends ImHarness {

    @Test
    public void personDetailAddsAndDeletesAFriendChatsAndKeepsBlockedPeopleOut() throws Exception {
        login();
        // The detail screen receives u3's stored UserInfos as its USER extra.
        Activity carol = open(PersonalDetailActivity.class, new Intent().putExtra("USER", im().getUserInfoById("u3@t1")));
        assertEquals("Sales lead", text(carol, R.id.tv_detail));
        Button friend = (Button) carol.findViewById(R.id.btn_friend);
        assertEquals("加为好友", friend.getText().toString());
        // The button's label changes only after the server replies, which is why the test waits
        // for the label before asserting isMyFriend, once after adding and once after deleting.
        friend.performClick();
        Await.until(() -> "删除好友".equals(friend.getText().toString()));
        assertTrue(im().isMyFriend("u3@t1"));
        friend.performClick();
        Await.until(() -> "加为好友".equals(friend.getText().toString()));
        assertFalse(im().isMyFriend("u3@t1"));

        // Send starts a chat intent whose targetId and title come from the user shown on the
        // screen.
        carol.findViewById(R.id.btn_send).performClick();
        Intent chat = shadowOf(carol).getNextStartedActivity();
        assertEquals("u3@t1", chat.getStringExtra("targetId"));
        assertEquals("Carol", chat.getStringExtra("title"));

        Activity dave = open(PersonalDetailActivity.class, new Intent().putExtra("USER", im().getUserInfoById("u4@t1")));
        Button blocked = (Button) dave.findViewById(R.id.btn_friend);
        // The test expects u4 to be on user 1's blacklist. Once the screen's check returns, the
        // friend button is disabled and shows the blacklist label.
        Await.until(() -> !blocked.isEnabled());
        assertEquals("已在黑名单中", blocked.getText().toString());

        exec("loginWithPwd", "t1", "u2", "pw2"); // Bob, who blocks nobody
        Await.until(() -> "u2@t1".equals(RongIMClient.getInstance().getCurrentUserId()));
        Button free = (Button) open(PersonalDetailActivity.class, new Intent().putExtra("USER", im().getUserInfoById("u4@t1"))).findViewById(R.id.btn_friend);
        boolean[] answered = {false};
        im().isInBlackList("u4@t1", b -> answered[0] = true); // answered after the screen's check
        // The probe's answer comes after the screen's own check, so once it arrives isEnabled
        // reflects the screen's result for u2, who blocks nobody.
        Await.until(() -> answered[0]);
        assertTrue(free.isEnabled());
    }

    @Test
    public void contactNoticeOfAnAddedFriendShowsInTheConversation() throws Exception {
        login();
        // Carol adds u1 server-side with her own token, so exactly one private message from u3
        // should arrive.
        imPost(signIn("u3", "pw3")[0], "friend/add", "userId", "u1@t1");
        Await.until(() -> RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "u3@t1", 5).size() == 1);
        Activity chat = open(ConversationActivity.class, new Intent().putExtra("conversationType", "PRIVATE")
                .putExtra("targetId", "u3@t1").putExtra("title", "Carol"));
        assertTrue(texts(chat.getWindow().getDecorView()).contains("Carol added you as a friend"));
    }

    @Test
    public void friendListOpensAPersonAndReturnsPicksInChoiceMode() throws Exception {
        login();
        im().updateUserInfos("u2@t1", 0); // no friend stored: the list is fetched
        // The default handler is swapped out so that a crash from the reply reaching the destroyed
        // screen is recorded instead of lost. It is put back before asserting.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] crash = {null};
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        Robolectric.buildActivity(FriendListActivity.class, new Intent()).create().start().destroy(); // left before the reply came
        // Waiting until the friend is stored and everything is settled means the late reply has
        // been fully handled.
        Await.until(() -> im().isMyFriend("u2@t1") && settled());
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertNull(crash[0]);
        Activity list = open(FriendListActivity.class, new Intent());
        ListView friends = (ListView) list.findViewById(R.id.de_friend_list);
        assertEquals(1, friends.getAdapter().getCount());
        View bob = friends.getAdapter().getView(0, null, friends);
        assertEquals("Bob", ((TextView) bob.findViewById(R.id.tv_name)).getText().toString());
        // The checkbox is hidden when the list is not in choice mode.
        assertEquals(View.GONE, bob.findViewById(R.id.chk_choice).getVisibility());
        bob.performClick();
        assertEquals("u2@t1", ((UserInfos) shadowOf(list).getNextStartedActivity().getSerializableExtra("USER")).getUserid());

        // In choice mode, ticking a row and pressing done finishes with result 9001 and the
        // zxl.userId and zxl.userName extras.
        Activity picker = open(FriendListActivity.class, new Intent().putExtra("choiceMode", true));
        ListView choices = (ListView) picker.findViewById(R.id.de_friend_list);
        choices.getAdapter().getView(0, null, choices).findViewById(R.id.chk_choice).performClick();
        shadowOf(picker).clickMenuItem(R.id.zxl_menu_done);
        assertEquals(9001, shadowOf(picker).getResultCode());
        assertEquals("u2@t1", shadowOf(picker).getResultIntent().getStringExtra("zxl.userId"));
        assertEquals("Bob", shadowOf(picker).getResultIntent().getStringExtra("zxl.userName"));
    }

    @Test
    public void choiceScreenStartsADiscussionForTwoAndAPrivateChatForOne() throws Exception {
        login();
        Activity two = open(ContactsChoiceActivity.class, new Intent());
        ListView tree = (ListView) two.findViewById(R.id.lv_orgView);
        Await.until(() -> tree.getAdapter().getCount() == 2 && settled()); // both first loads of the root are in
        // Opening row 1 adds three rows: Sales at 2, Alice at 3 and Bob at 4. Ticking row 4 picks
        // Bob.
        clickRow(tree, 1, 0);
        Await.until(() -> tree.getAdapter().getCount() == 5); // Sales, Alice, Bob
        clickRow(tree, 4, R.id.chk_choice);
        // Opening Sales at row 2 puts Carol at 3 and Dave at 4 and pushes Alice and Bob down to 5
        // and 6. Ticking row 3 then picks Carol.
        clickRow(tree, 2, 0);
        Await.until(() -> tree.getAdapter().getCount() == 7); // Carol, Dave under Sales
        clickRow(tree, 3, R.id.chk_choice);
        // The picked-person strip is visible once someone is chosen.
        assertEquals(View.VISIBLE, two.findViewById(R.id.sv_person).getVisibility());
        shadowOf(two).clickMenuItem(R.id.zxl_menu_done);
        // Creating the discussion is asynchronous, so the started intent may come only later.
        Await.until(() -> shadowOf(two).peekNextStartedActivity() != null);
        Intent discussion = shadowOf(two).getNextStartedActivity();
        assertEquals("DISCUSSION", discussion.getStringExtra("conversationType"));
        String title = discussion.getStringExtra("title");
        // The order of the names in the title is not fixed, so either order is accepted.
        assertTrue(title.equals("Bob,Carol") || title.equals("Carol,Bob"));
        assertEquals(9001, shadowOf(two).getResultCode());
        assertTrue(two.isFinishing());

        Activity one = open(ContactsChoiceActivity.class, new Intent());
        ListView tree1 = (ListView) one.findViewById(R.id.lv_orgView);
        Await.until(() -> tree1.getAdapter().getCount() == 2 && settled()); // both first loads of the root are in
        clickRow(tree1, 1, 0);
        Await.until(() -> tree1.getAdapter().getCount() == 5);
        clickRow(tree1, 4, R.id.chk_choice);
        shadowOf(one).clickMenuItem(R.id.zxl_menu_done);
        // With a single pick the private chat starts at once, so no wait is needed here.
        Intent chat = shadowOf(one).getNextStartedActivity();
        assertEquals("PRIVATE", chat.getStringExtra("conversationType"));
        assertEquals("u2@t1", chat.getStringExtra("targetId"));
    }

    @Test
    public void choiceScreenOfAPrivateChatKeepsItsOneTargetInTheDiscussion() throws Exception {
        login();
        Activity choice = open(ContactsChoiceActivity.class, new Intent().putExtra("DEMO_FRIEND_CONVERSATTIONTYPE", "PRIVATE")
                .putExtra("DEMO_FRIEND_TARGETIDS", "u3@t1"));
        ListView tree = (ListView) choice.findViewById(R.id.lv_orgView);
        Await.until(() -> tree.getAdapter().getCount() == 2 && settled());
        clickRow(tree, 1, 0);
        Await.until(() -> tree.getAdapter().getCount() == 5);
        clickRow(tree, 2, 0);
        Await.until(() -> tree.getAdapter().getCount() == 7);
        // With Sales open, row 4 is Dave. u3 comes from the private chat the screen was opened
        // for.
        clickRow(tree, 4, R.id.chk_choice); // Dave
        shadowOf(choice).clickMenuItem(R.id.zxl_menu_done);
        Await.until(() -> shadowOf(choice).peekNextStartedActivity() != null);
        String id = shadowOf(choice).getNextStartedActivity().getStringExtra("targetId");
        // Carol calls discussion/add with her own chat token and gets an empty object back. The
        // test reads this as proof she is a member of the new discussion.
        assertEquals("{}", relay(signIn("u3", "pw3")[1], "discussion/add", new JSONObject().put("discussionId", id).put("userIds", new JSONArray())));
    }

    @Test
    public void discussionListReturnsThePickedDiscussion() throws Exception {
        login();
        List<String> members = new ArrayList<>();
        members.add("u2@t1");
        members.add("u3@t1");
        String[] id = new String[1];
        // onError is left empty, so a failed create shows up as an Await timeout.
        RongIMClient.getInstance().createDiscussion("Planning", members, new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String discussionId) {
                id[0] = discussionId;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        Await.until(() -> id[0] != null);
        // Sending a message makes the discussion appear in the conversation list, which the list
        // screen reads.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.DISCUSSION, id[0], TextMessage.obtain("agenda?"), null, null, null, null);
        Await.until(() -> RongIMClient.getInstance().getConversationList().size() == 1);

        Activity list = open(DiscussionListActivity.class, new Intent());
        // The list screen's content view is a bare ListView as its first child.
        ListView discussions = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, discussions.getAdapter().getCount());
        assertEquals("Planning", discussions.getAdapter().getItem(0));
        // Picking a row finishes with result 9002 and the discussion's id and name as extras.
        discussions.performItemClick(null, 0, 0);
        assertEquals(9002, shadowOf(list).getResultCode());
        assertEquals(id[0], shadowOf(list).getResultIntent().getStringExtra("zxl.discussionId"));
        assertEquals("Planning", shadowOf(list).getResultIntent().getStringExtra("zxl.discussionName"));
    }

    @Test
    public void searchListsMatchesAndRefusesEmptyInput() throws Exception {
        openHost();
        exec("config", server.baseUrl());
        Activity search = open(ContactsSearchActivity.class, new Intent());
        Button go = (Button) search.findViewById(R.id.de_search);
        go.performClick();
        // An empty query gives a toast and sends no search.
        Await.until(() -> "搜索内容不可为空".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) search.findViewById(R.id.de_ui_search)).setText("ar");
        go.performClick(); // not signed in: the server answers code 110, no result group
        ExpandableListView results = (ExpandableListView) search.findViewById(R.id.de_search_list);
        ExpandableListAdapter adapter = results.getExpandableListAdapter();
        Await.until(this::settled);
        assertEquals(0, adapter.getGroupCount());
        // Once logged in as u1, "ar" matches only Carol. Her row comes back in a single group that
        // is already expanded.
        exec("loginWithPwd", "t1", "u1", "pw1");
        Await.until(() -> im().isLogined());
        go.performClick();
        Await.until(() -> adapter.getGroupCount() == 1 && results.isGroupExpanded(0));
        assertEquals(1, adapter.getChildrenCount(0));
        View carol = adapter.getChildView(0, 0, true, null, results);
        assertEquals("Carol", ((TextView) carol.findViewById(R.id.tv_name)).getText().toString());
        carol.performClick();
        assertEquals("u3@t1", ((UserInfos) shadowOf(search).getNextStartedActivity().getSerializableExtra("USER")).getUserid());
        // Picking a result opens the person's detail screen and finishes the search screen.
        assertTrue(search.isFinishing());
    }

    @Test
    public void locationScreenAnswersThePendingCallback() {
        Context app = RuntimeEnvironment.getApplication();
        Object[] answer = new Object[1];
        RongIM.LocationProvider.LocationCallback callback = new RongIM.LocationProvider.LocationCallback() {
            @Override
            public void onSuccess(LocationMessage message) {
                answer[0] = message;
            }

            @Override
            public void onFailure(String msg) {
                answer[0] = msg;
            }
        };
        // onStartLocation starts SOSOLocationActivity, and the test opens that intent. With no
        // location known, the callback gets the failure message.
        RongIM.getLocationProvider().onStartLocation(app, callback);
        open(SOSOLocationActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("无法获取当前位置", answer[0]);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        here.setTime(System.currentTimeMillis());
        // After a GPS fix is simulated, the second request answers with a LocationMessage holding
        // those coordinates. The screen then finishes and the harness no longer holds a pending
        // callback.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        RongIM.getLocationProvider().onStartLocation(app, callback);
        Activity screen = open(SOSOLocationActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        LocationMessage message = (LocationMessage) answer[0];
        assertEquals(48.85, message.getLat(), 1e-9);
        assertEquals(2.35, message.getLng(), 1e-9);
        assertTrue(screen.isFinishing());
        assertNull(im().getLastLocationCallback());
    }

    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        // setup creates, starts and resumes the screen, so its views are ready when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a tree row: its view (0) or a view inside it. */
    private static void clickRow(ListView tree, int position, int id) {
        // Each adapter row wraps the real row as its first child. An id of 0 clicks that row
        // itself; any other id clicks the view with that id inside it.
        View row = ((ViewGroup) tree.getAdapter().getView(position, null, tree)).getChildAt(0);
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    private static List<String> texts(View view) {
        // The view tree is walked depth first, collecting the text of every TextView so a
        // message's text can be found anywhere on the screen.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
