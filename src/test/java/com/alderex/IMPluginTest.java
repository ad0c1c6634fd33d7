/*
 * Drives the IM plugin end to end from the ImHarness base. Each test reaches a logged-in state,
 * either with login() or with exec calls to plugin actions such as config and loginWithPwd. It
 * then checks the local user, friend and group store, the IM client's current user, the scripts
 * pushed to the page and the activities started. Results that arrive on other threads are waited
 * for with Await.until. The row helpers at the end build a list row through its adapter and read
 * it or click it.
 */
package com.alderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.app.RongClientContext;
import io.rong.app.RongCloudEvent;
import io.rong.app.activity.MainActivity;
import io.rong.app.database.UserInfos;
import io.rong.app.fragment.ContactsFragment;
import io.rong.imkit.ConversationActivity;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.RongIMClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testutil.Await;
import testutil.ImHarness;

public class IMPluginTest extends ImHarness {

    @Test
    public void configThenPasswordLoginConnectsAndStoresUsersFriendsAndGroups() throws Exception {
        // After login the store holds what was synced for tenant t1: Carol as u3@t1, one friend,
        // group g1 named Team and three users.
        login();
        assertEquals("Carol", im().getUserInfoById("u3@t1").getUsername());
        assertEquals(1, im().getFriendList().size());
        assertEquals("Team", im().getGroupNameById("g1"));
        assertEquals(3, im().getAllUserList().size());
        im().getUserInfoDao().insert(new UserInfos("u9@t1", "Eve", null, 0, null, null)); // synced with no portrait
        // The row inserted above raises the count from 3 to 4, so getAllUserList reads the table
        // at call time, and the row's null portrait comes back as a null portrait URI.
        assertEquals(4, im().getAllUserList().size());
        assertNull(im().getUserInfoList(new String[] {"u9@t1"}).get(0).getPortraitUri());
        // The IM connection uses the tenant-qualified id, so user u1 of tenant t1 becomes u1@t1.
        assertEquals("u1@t1", RongIMClient.getInstance().getCurrentUserId());
    }

    @Test
    public void authTokenLoginConnectsOnTheHostConfiguredBeforeARestart() throws Exception {
        openHost();
        assertTrue(exec("config", server.baseUrl())); // handled: no invalid-action error for the page
        // Clearing the singleton and calling init again stands for a fresh app start, so the login
        // below reaches the server only if the host given to config outlived the first instance.
        ReflectionHelpers.setStaticField(RongClientContext.class, "mRongClientContext", null);
        RongClientContext.init(RuntimeEnvironment.getApplication()); // the next start of the app
        exec("loginWithAuthToken", "t1", "u2", "auth-u2");
        Await.until(() -> im().isLogined() && im().isMyFriend("u1@t1"));
        assertEquals("u2@t1", RongIMClient.getInstance().getCurrentUserId());
    }

    @Test
    public void wrongPasswordOrTokenLeavesItUnconnected() throws Exception {
        openHost();
        exec("config", server.baseUrl());
        exec("loginWithPwd", "t1", "u1", "nope");
        // Each failure is seen only as the latest toast, and an empty token gets a message of its
        // own, separate from the wrong-token case.
        Await.until(() -> "请先登陆".equals(ShadowToast.getTextOfLatestToast()));
        exec("loginWithAuthToken", "t1", "u1", "");
        Await.until(() -> "Token 为空".equals(ShadowToast.getTextOfLatestToast()));
        exec("loginWithAuthToken", "t1", "u1", "wrong");
        Await.until(() -> "请先登陆".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(im().isLogined());
        assertNull(im().getRCToken());
    }

    @Test
    public void passwordLoginToAnotherTenantLeavesTheFirstTenantsDatabase() throws Exception {
        login();
        // Logging in to tenant t2 switches the store, and a count of 0 means none of t1's three
        // users are visible there.
        exec("loginWithPwd", "t2", "u2", "pw2");
        assertEquals(0, im().getUserInfoDao().count());
    }

    @Test
    public void arrivingMessagesAndPushesReachThePageAndTheStatus() throws Exception {
        login();
        String bob = signIn("u2", "pw2")[1];
        // The last argument is null here; in the later send it carries a text that the page
        // receives verbatim.
        sendText(bob, "u1@t1", "hello", null);
        Await.until(() -> pageGot("window.pushIMMessage("));
        // The push carries the sender's display name rather than the id, and an unread total of 1
        // for this first message.
        JSONObject pushed = new JSONObject(pushed("pushIMMessage"));
        assertEquals("hello", pushed.getString("content"));
        assertEquals("Bob", pushed.getString("senderUserName"));
        assertEquals(1, pushed.getInt("totalUnreadCount"));

        exec("getStatus");
        JSONObject status = new JSONObject(reply.getMessage());
        assertEquals(1, status.getInt("totalUnreadCount"));
        JSONObject conversation = status.getJSONArray("conversations").getJSONObject(0);
        assertEquals("hello", conversation.getString("content"));
        assertEquals("u2@t1", conversation.getString("senderUserId"));
        assertEquals(String.valueOf(Conversation.ConversationType.PRIVATE.ordinal()), conversation.getString("conversationType"));

        sendText(bob, "u1@t1", "call me", "Bob: call me");
        Await.until(() -> pageGot("Bob: call me"));
    }

    @Test
    public void aPortraitTapInAConversationBringsTheHostBackToShowThatUser() throws Exception {
        login();
        exec("showHome");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        sendText(signIn("u2", "pw2")[1], "u1@t1", "hi", null);
        Await.until(() -> RongIMClient.getInstance().getTotalUnreadCount() == 1);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, new Intent()
                .putExtra("conversationType", "PRIVATE").putExtra("targetId", "u2@t1")).setup().get();
        // The message list is reached by position, as the second child of the first child of the
        // content view, so a layout change breaks this lookup.
        ListView messages = (ListView) ((ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        ViewGroup row = (ViewGroup) messages.getAdapter().getView(0, null, messages);
        assertEquals("Bob", ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getText().toString()); // user info provider
        row.getChildAt(0).performClick();
        Intent back = shadowOf(chat).getNextStartedActivity();
        assertEquals(host.get().getClass().getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // The user-home push is checked only after the host is paused and resumed. The pushed id
        // is the bare u2 with the tenant dropped, and the stored target is null afterwards.
        host.pause().resume();
        Await.until(() -> pageGot("window.pushShowUserHome(\"u2\")"));
        assertTrue(pageGot("window.pushStatusChanged({\"totalUnreadCount\":"));
        assertNull(RongCloudEvent.showUserHomeTarget);
    }

    @Test
    public void aPortraitTapInAConversationOpenedByChatToAlsoBringsTheHostBack() throws Exception {
        login();
        sendText(signIn("u2", "pw2")[1], "u1@t1", "hi", null);
        Await.until(() -> RongIMClient.getInstance().getTotalUnreadCount() == 1);
        exec("chatTo", "u2", "");
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, nextStarted()).setup().get();
        ListView messages = (ListView) ((ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        ((ViewGroup) row(messages, 0)).getChildAt(0).performClick();
        assertEquals(host.get().getClass().getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        host.pause().resume();
        Await.until(() -> pageGot("window.pushShowUserHome(\"u2\")"));
    }

    @Test
    public void chatToQualifiesABareIdAndOpensTheConversation() throws Exception {
        login();
        // The bare id u2 is qualified with the logged-in tenant, and the empty title is replaced
        // by the user's name, Bob.
        exec("chatTo", "u2", "");
        Intent chat = nextStarted();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2@t1", chat.getStringExtra("targetId"));
        assertEquals("Bob", chat.getStringExtra("title"));
        assertEquals("PRIVATE", chat.getStringExtra("conversationType"));
    }

    @Test
    public void homeShowsThemedTreeAndDepartmentsExpandAndCollapse() throws Exception {
        login();
        exec("setTheme", new JSONObject().put("title_background", 0xFF123456).put("background", 0xFFEEEEEE));
        exec("showHome");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        View bar = home.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        // The colours go in as ARGB ints, and the action bar's colour is read through the
        // container's private mBackground field.
        assertEquals(0xFF123456, ReflectionHelpers.<ColorDrawable>getField(bar, "mBackground").getColor());
        assertEquals(0xFFEEEEEE, ((ColorDrawable) home.findViewById(io.rong.app.R.id.lay_body).getBackground()).getColor());

        ListView tree = (ListView) home.findViewById(io.rong.app.R.id.lv_orgView);
        // Row 0 is the list header and row 1 is the root; settled() ensures both loads of the root
        // are done before any row is read.
        Await.until(() -> tree.getAdapter().getCount() == 2 && settled()); // header + root; both first loads of the root are in
        assertEquals("Head Office(3/4)", rowText(tree, 1));
        // clickRow clicks the row view's first child, which is the department's expand toggle,
        // unlike the list's own item click used further on.
        clickRow(tree, 1);
        // Expanding the root inserts its three children after it, so 2 rows become 5, with Sales
        // first and Alice after it.
        Await.until(() -> tree.getAdapter().getCount() == 5);
        assertEquals("Sales(2/2)", rowText(tree, 2));
        assertEquals("Alice", rowText(tree, 3));
        tree.performItemClick(null, 3, 3); // the list's own item click, counted after the header
        assertEquals("u1@t1", ((UserInfos) shadowOf(home).getNextStartedActivity().getSerializableExtra("USER")).getUserid());
        // Expanding Sales at row 2 inserts its two people right under it, going from 5 to 7 rows,
        // which moves Bob from row 4 down to row 6.
        clickRow(tree, 2);
        Await.until(() -> tree.getAdapter().getCount() == 7);
        assertEquals("Carol", rowText(tree, 3));
        assertEquals("Bob", rowText(tree, 6));
        clickRow(tree, 1); // collapse hides the whole subtree
        assertEquals(2, tree.getAdapter().getCount());
        clickRow(tree, 1); // expand again from what was loaded, open sub-departments included
        assertEquals(7, tree.getAdapter().getCount());
        // Dave at row 4 shows that Sales came back open, with its people between Sales and Alice.
        assertEquals("Dave", rowText(tree, 4));
        ((ContactsFragment) home.getSupportFragmentManager().findFragmentById(io.rong.app.R.id.lay_body)).refreshData();
        Await.until(() -> tree.getAdapter().getCount() == 2 && settled()); // the root loaded afresh
    }

    @Test
    public void userListMergeMatchesIdsIgnoringCaseAndUpdatesChangedRows() throws Exception {
        login();
        // The row is re-keyed to the upper-case id U3@T1 with a stale name and post, so the next
        // login's merge has to match it despite the case.
        im().getUserInfoDao().deleteByKey("u3@t1");
        im().getUserInfoDao().insert(new UserInfos("U3@T1", "Old name", "", 0, null, null));
        exec("loginWithPwd", "t1", "u1", "pw1");
        Await.until(() -> "Carol".equals(im().getUserInfoDao().load("U3@T1").getUsername()));
        // The merge updated the existing row in place: no lower-case copy was added and the total
        // stays at 3.
        assertNull(im().getUserInfoDao().load("u3@t1"));
        assertEquals("Sales lead", im().getUserInfoDao().load("U3@T1").getPostName());
        assertEquals(3, im().getUserInfoDao().count());
    }

    /**
     * Builds a fresh row view for a position without a recycled view, so this is not the view on
     * screen, and clicks on it act only through listeners the adapter sets in getView.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(io.rong.app.R.id.tv_name)).getText().toString();
    }

    private static void clickRow(ListView list, int position) {
        ((ViewGroup) row(list, position)).getChildAt(0).performClick();
    }
}
