/*
 * Shows an organization directory as an expandable tree inside a ListView, below a header with
 * friend and discussion entries, and turns picks from those screens into chats. A tap on a group
 * row calls loadOrgData. It asks RongClientContext for that node's children and posts the reply to
 * mHandler. didLoadNodeData wraps each OrgBean in a ZXLTreeElement, and expandNode splices the
 * visible rows into mTreelist, which ZXLTreeViewAdapter draws. In choice mode, person rows carry
 * checkboxes kept in step with a shared ChoiceController through its change listener. Replies from
 * the friend and discussion pickers arrive in onActivityResult and go on to perfermSelectComplete,
 * which relies on the target ids and conversation type that onViewCreated reads from the hosting
 * activity's intent.
 */
package io.rong.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sea_monster.resource.Resource;

import io.rong.app.R;
import io.rong.app.RongClientContext;
import io.rong.app.activity.DiscussionListActivity;
import io.rong.app.activity.FriendListActivity;
import io.rong.app.activity.PersonalDetailActivity;
import io.rong.app.database.UserInfos;
import io.rong.app.model.OrgBean;
import io.rong.app.ui.ChoiceController;
import io.rong.app.ui.LoadingDialog;
import io.rong.app.utils.Constants;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment
        implements View.OnClickListener, ChoiceController.ChoiceChangeListener {

    private static final String TAG = ContactsFragment.class.getSimpleName();
    private ListView mOrgView;
    /**
     * Flattened list of the rows currently shown, in display order. The adapter counts and reads
     * it directly, and expandNode is the only method that changes it.
     */
    private List<ZXLTreeElement> mTreelist = new ArrayList<>();
    /**
     * Hidden root whose children form the top rows. It is never itself in mTreelist, and its
     * OrgBean id and type are what the top-level request sends as the parent.
     */
    private ZXLTreeElement mRoot = new ZXLTreeElement(new OrgBean());
    private ZXLTreeViewAdapter mOrgViewAdapter;
    private TextView textViwe;
    private boolean mChoiceMode; // 是否是选择模式
    /* package */ LoadingDialog mLoadingDialog;

    /**
     * Read when person rows are bound and when the friend list is opened, so a change shows on
     * visible rows only after the next redraw.
     */
    public void setChoiceMode(boolean value) {
        mChoiceMode = value;
    }

    /* package */ Handler mHandler = new Handler();

    /* package */ ChoiceController mChoiceController;

    /**
     * Moves this fragment's listener registration from the old controller to the new one. Passing
     * the same controller does nothing, and passing null only unregisters.
     */
    public void setChoiceController(ChoiceController controller) {
        if (mChoiceController != controller) {
            if (mChoiceController != null) {
                // remove listen
                mChoiceController.removeChangeListener(this);
            }

            mChoiceController = controller;
            if (mChoiceController != null) {
                // new listen
                mChoiceController.addChangeListener(this);
            }
        }
    }

    /**
     * Loads the top level only while mTreelist is empty. Because the reply is applied later
     * through mHandler, this check keeps passing until that reply arrives.
     */
    public void willAppear() { // 只在第一次的加载数据
        if (mTreelist.size() == 0) {
            loadOrgData(mRoot, true, null, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same first-load guard as willAppear, so returning to a fragment that already has rows
        // keeps its current expansion instead of reloading.
        if (mTreelist.size() == 0) {
            loadOrgData(mRoot, true, null, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View bodyView = inflater.inflate(R.layout.zxl_fragment_contract, null);
        mOrgView = (ListView) bodyView.findViewById(R.id.lv_orgView);
        mOrgView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header count because the header takes position 0 of the ListView
                // while mTreelist holds only tree rows. Type 2 marks a person, so group rows, and
                // every row in choice mode, do nothing here.
                ZXLTreeElement element = mTreelist.get(position - mOrgView.getHeaderViewsCount());
                if (!mChoiceMode && element.value.type == 2) {
                    showPersonDetail(element.value);
                }
            }
        });
        // The friend and discussion entries in this header report their clicks to this fragment's
        // onClick.
        View headview = inflater.inflate(R.layout.zxl_fragment_contract_head, null);
        headview.findViewById(R.id.rl_friend).setOnClickListener(this);
        headview.findViewById(R.id.rl_discussion).setOnClickListener(this);
        mOrgView.addHeaderView(headview, null, false); // not a row of the tree: taps go to its own buttons

        // The adapter reads mTreelist from this fragment, so one adapter serves every later change
        // to the list.
        mOrgViewAdapter = new ZXLTreeViewAdapter(getActivity());
        mOrgView.setAdapter(mOrgViewAdapter);
        return bodyView;
    }

    private void performClick(OrgBean bean) {
        showPersonDetail(bean);
    }

    /**
     * Copies the organization entry into a UserInfos, with the id qualified by
     * userIdWidthTenantId, and hands it to PersonalDetailActivity as the "USER" extra.
     */
    private void showPersonDetail(OrgBean bean) {
        UserInfos user = new UserInfos();
        user.setUserid(RongClientContext.getInstance().userIdWidthTenantId(bean.getId()));
        user.setUsername(bean.getName());
        user.setPortrait(bean.getPicture());
        user.setPostId(bean.getPost_id());
        user.setPostName(bean.getPost_name());
        Intent intent = new Intent();
        intent.putExtra("USER", user);
        intent.setClass(getActivity(), PersonalDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Posted rather than run at once, so the first load starts only after onViewCreated has
     * returned.
     */
    private void initData() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadOrgData(mRoot, true, null, true);
            }
        });
    }

    
    /**
     * Asks RongClientContext for the children of parentNode and, on success, applies them on the
     * handler's thread through didLoadNodeData. When callback is given, it hears the outcome after
     * the tree has been updated. forceSync is passed straight to getOrganization.
     */
    private void loadOrgData(final ZXLTreeElement parentNode, final boolean expand, final RongClientContext.ActionCallback callback,
                             boolean forceSync) {
        // These defaults are used only when parentNode is null; every call shown passes a real
        // node.
        String parentId = "";
        int parentType = 0;
        if (parentNode != null) {
            parentId = parentNode.value.id;
            parentType = parentNode.value.type;
        }
        RongClientContext.getInstance().getOrganization(parentId, parentType,
                new RongClientContext.ActionCallback() {

                    @Override
                    public void onActionResult(boolean success, final Object result,
                                               final Exception exp) {
                        if (success) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The result is treated as a list of OrgBean. A failed
                                        // cast, or any other exception while building the rows, is
                                        // reported to callback as a failure carrying that
                                        // exception instead of propagating.
                                        didLoadNodeData(parentNode, (List<OrgBean>) result, expand);
                                        if (callback != null) {
                                            callback.onActionResult(true, result, exp);
                                        }
                                    } catch (Exception ex) {
                                    	if (callback != null) {
                                            callback.onActionResult(false, result, ex);
                                        }
                                    }
                                }
                            });
                        } else {
                            // On failure the callback runs directly on the thread that
                            // getOrganization reports from, without going through mHandler, and
                            // the tree is left unchanged.
                            if (callback != null) {
                                callback.onActionResult(success, result, exp);
                            }
                        }
                    }
                }, forceSync);
    }

    /**
     * Keeps mTreelist in step with the tree. The root replaces all rows with its direct children,
     * while any other node either splices its visible descendants in after its own row or cuts
     * them out.
     */
    private void expandNode(ZXLTreeElement node, boolean expand) {
        if (node != null) {
            int index = mTreelist.indexOf(node);
            if (node == mRoot) {
                mTreelist.clear();
                // Only the root's direct children are added, and a reload builds them anew, so
                // after it every top-level row starts collapsed.
                mTreelist.addAll(mRoot.getChildList());
            } else {
                // A node that is not currently shown is left untouched, including its expanded
                // flag.
                if (index < 0)
                    return;
                node.expanded = expand;
                if (expand) {
                    ArrayList<ZXLTreeElement> list = new ArrayList<>();
                    list.addAll(node.getChildList());
                    int i = index + 1;
                    // The list works as a stack: each inserted row that is itself expanded pushes
                    // its children to the front, giving depth-first order. Example: a node at
                    // index 3 with children A (expanded, with children A1 and A2) and B becomes
                    // rows 4 A, 5 A1, 6 A2, 7 B.
                    while (list.size() > 0) {
                        ZXLTreeElement item = list.get(0);
                        list.remove(0);
                        mTreelist.add(i, item);
                        i++;
                        if (item.expanded) {
                            list.addAll(0, item.getChildList());
                        }
                    }
                } else { // 收起
                    // Removes the rows after the node while they are deeper than it; the first row
                    // at the same or a shallower level ends the run. Example: a level-1 node
                    // followed by rows at levels 2, 3, 2, 1 loses three rows. Descendants keep
                    // their own expanded flags, so the next expand restores their open subtrees.
                    int i = index + 1;
                    // A childless node has nothing below it to remove.
                    if (node.childList.size() > 0) { // 有孩子节点
                        while (i < mOrgViewAdapter.getCount()) {
                            ZXLTreeElement element = mTreelist.get(i);
                            if (element.level <= node.level)
                                break;
                            mTreelist.remove(i);
                        }
                    }
                }
            }
            mOrgViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces parentNode's children with fresh elements, one per bean in the given order, then
     * lets expandNode show or hide them. A null list leaves both the node and the rows untouched.
     */
    private void didLoadNodeData(ZXLTreeElement parentNode, List<OrgBean> childBeans,
                                 boolean expand) {
        if (childBeans != null) {
            // Clearing first means a repeated load rebuilds the children rather than appending
            // duplicates; the new elements start collapsed and not loaded.
            if (parentNode.childList.size() > 0) {
                parentNode.childList.clear();
            }
            for (OrgBean bean : childBeans) {
                ZXLTreeElement child = new ZXLTreeElement(bean);
                parentNode.addChild(child);
            }
            // A false expand does not clear an existing flag here; expandNode then sets the flag
            // for visible non-root nodes.
            if (expand) {
                parentNode.expanded = expand;
            }
            expandNode(parentNode, expand);
        }
    }

    /**
     * Returns "" when the hosting activity has no intent or the intent lacks key; otherwise it
     * returns whatever getStringExtra gives.
     */
    private String tryGetStringExtra(String key) {
        return getActivity().getIntent() != null && getActivity().getIntent().hasExtra(key) ? getActivity().getIntent().getStringExtra(key) : "";
    }

    private String mTargetId; // 目标人员ID
    private String mTargets; // 多个目标人员ID
    private Conversation.ConversationType mConversactionType; // 会话类型

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initData();
        if (getActivity().getIntent() != null) {
            mTargetId = tryGetStringExtra("DEMO_FRIEND_TARGETID");
            mTargets = tryGetStringExtra("DEMO_FRIEND_TARGETIDS");
            try {
                // Any string that is not the name of a ConversationType constant, including an
                // absent extra, makes valueOf throw. The type then falls back to NONE, which
                // perfermSelectComplete treats as starting a new chat.
                mConversactionType = Conversation.ConversationType.valueOf(tryGetStringExtra("DEMO_FRIEND_CONVERSATTIONTYPE"));
            } catch (Exception e) {
                mConversactionType = Conversation.ConversationType.NONE;
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Appends to dest rather than replacing it. An empty or null string adds nothing, duplicates
     * are kept, and split drops trailing empty pieces such as the one after "a,b,".
     */
    private void toList(List<String> dest, String userList) {
        if (!TextUtils.isEmpty(userList)) {
            // Every part of the split is added: "a,b" adds a and b, and "a" alone adds a.
            String[] parts = userList.split(",");
            if (parts.length > 0) {
                for (String item : parts) {
                    dest.add(item);
                }
            }
        }
    }

    /**
     * Concatenates the lists in argument order, keeping only the first occurrence of each id. For
     * example, (["a","b"], ["b","c"]) gives ["a","b","c"]. Each check is a linear indexOf, so the
     * cost grows with the square of the total size.
     */
    private List<String> mergetList(List<String>... args) {
        List<String> list = new ArrayList<>();
        for (List<String> item : args) {
            for (String val : item) {
                if (list.indexOf(val) == -1) {
                    list.add(val);
                }
            }
        }
        return list;
    }

    /**
     * Removes from target, in place, one occurrence for each entry of delta: target ["a","b","a"]
     * with delta ["a"] becomes ["b","a"].
     */
    private void excludeList(List<String> target, List<String> delta) {
        for (String val : delta) {
            target.remove(val);
        }
    }

    /**
     * Acts on the picked user ids according to the conversation type read in onViewCreated, so it
     * relies on that having run. Types other than the three handled ones match no case: nothing is
     * done and the activity stays open.
     */
    public void perfermSelectComplete(final Activity activity, List<String> addList,
                                      String title) {
        // All successful paths end with RESULT_ADD_MEMBER, the same code the caller's
        // onActivityResult treats as returned users.
        switch (mConversactionType) {
            case NONE:
                // Two or more picks open a new discussion, exactly one opens a private chat, and
                // none opens nothing; in each case the activity is then finished.
                if (addList.size() > 1) {
                    RongIM.getInstance().createDiscussionChat(activity, addList, title);
                } else if (addList.size() > 0) {
                    RongIM.getInstance().startPrivateChat(activity, addList.get(0), title);
                }
                activity.setResult(Constants.RESULT_ADD_MEMBER);
                activity.finish();
                break;
            case PRIVATE: // 多个人
                // The picks are merged, picks first and duplicates dropped, with the
                // comma-separated ids from DEMO_FRIEND_TARGETIDS into one new discussion. With no
                // picks nothing happens and the activity stays open.
                if (addList.size() > 0) {
                    List<String> targetList = new ArrayList<>();
                    toList(targetList, mTargets);

                    List<String> newList = mergetList(addList, targetList);
                    RongIM.getInstance().createDiscussionChat(getActivity(), newList, title);

                    activity.setResult(Constants.RESULT_ADD_MEMBER);
                    activity.finish();
                }
                break;
            case DISCUSSION:
            	// finalAddList is the same object as addList, so ids already in the discussion are
            	// also removed from the caller's list.
            	List<String> targetList = new ArrayList<>();
                toList(targetList, mTargets);
                List<String> finalAddList = addList;
                excludeList(finalAddList, targetList);
                if (finalAddList.size() == 0) { // 没有新增
                    activity.setResult(Constants.RESULT_ADD_MEMBER);
                    activity.finish();
                } else {
                    // Only the new ids are sent to the discussion named by DEMO_FRIEND_TARGETID.
                    // On error a toast appears, and the activity is neither given a result nor
                    // finished.
                    RongIM.getInstance().getRongIMClient().addMemberToDiscussion(mTargetId, finalAddList, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            activity.setResult(Constants.RESULT_ADD_MEMBER);
                            activity.finish();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                            Toast.makeText(activity, "添加对话人员失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code, not on the request codes REQUST_ADD_MEMBER and
        // REQUST_ADD_DISCUSSION used in onClick.
        switch (resultCode) {
            case Constants.RESULT_ADD_MEMBER: // 返回的用户
                List<String> addList = new ArrayList<>();
                String sTitle;
                // A multi-user reply passes its ids through toList.
                if (data.hasExtra("zxl.userId.List")) {
                    // Here the title is the "zxl.userName.List" string as received, used unchanged
                    // as the chat or discussion title.
                    String sUserList = data.getStringExtra("zxl.userId.List");
                    sTitle = data.getStringExtra("zxl.userName.List");
                    toList(addList, sUserList);
                } else {
                    // A single-user reply gives a one-element list, which the NONE case turns into
                    // a private chat.
                    addList.add(data.getStringExtra("zxl.userId"));
                    sTitle = data.getStringExtra("zxl.userName");
                }
                perfermSelectComplete(getActivity(), addList, sTitle);
                break;
            case Constants.RESULT_ADD_DISCUSSION: // 返回的讨论组
                // Opens the chosen discussion directly; result codes other than these two are
                // ignored.
                RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.DISCUSSION, data.getStringExtra("zxl.discussionId"),
                        data.getStringExtra("zxl.discussionName"));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_friend) {
            // The choice controller gets the first chance at a friend tap: when routeFriendEvent
            // returns true, no activity is started. Otherwise the friend list opens, with
            // "choiceMode" set only in choice mode, and its reply returns through
            // onActivityResult.
            if (mChoiceController == null || !mChoiceController.routeFriendEvent()) {
                Intent intent = new Intent();
                if (mChoiceMode) {
                    intent.putExtra("choiceMode", true);
                }
                intent.setClass(getActivity(), FriendListActivity.class);
                startActivityForResult(intent, Constants.REQUST_ADD_MEMBER);
            }
        } else if (viewId == R.id.rl_discussion) {
            // The discussion entry always opens the discussion list, whatever the choice mode.
            Intent intent = new Intent();
            intent.setClass(getActivity(), DiscussionListActivity.class);
            startActivityForResult(intent, Constants.REQUST_ADD_DISCUSSION);
        }
    }

    /**
     * One node of the organization tree, wrapping an OrgBean. level, set by addChild, drives both
     * the row's indentation and where a collapse stops, and loaded records whether a tap has
     * fetched this node's children.
     */
    public class ZXLTreeElement {

        private boolean hasParent;
        private boolean hasChild;

        public boolean hasParent() {
            return hasParent;
        }

        public void setHasParent(boolean hasParent) {
            this.hasParent = hasParent;
        }

        public boolean hasChild() {
            return hasChild;
        }

        public void setHasChild(boolean hasChild) {
            this.hasChild = hasChild;
        }

        private int level;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        private boolean expanded;

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        /**
         * A new element starts at level 0 with a null parent and an empty child list; only
         * addChild places it in the tree.
         */
        public ZXLTreeElement(OrgBean value) {
            this.value = value;
            this.level = 0;
            this.hasParent = true;
            this.hasChild = false;
            this.parent = null;
        }

        private ArrayList<ZXLTreeElement> childList = new ArrayList<>();

        public ArrayList<ZXLTreeElement> getChildList() {
            return childList;
        }

        public OrgBean value;
        private ZXLTreeElement parent;

        public ZXLTreeElement getParent() {
            return parent;
        }

        public void setParent(ZXLTreeElement parent) {
            this.parent = parent;
        }


        /**
         * Appends child and makes it one level deeper than this node, so root children get level 1
         * and their children level 2. It also sets hasChild to true and hasParent to false on this
         * node.
         */
        public void addChild(ZXLTreeElement child) {
            this.childList.add(child);
            this.hasParent = false;
            this.hasChild = true;
            child.parent = this;
            child.level = this.level + 1;
        }


        /**
         * Set from the load callback in toggle. It stays false after a failed load, so the next
         * tap asks again.
         */
        public boolean loaded;
    }

    /**
     * Renders the rows of mTreelist. Each row is a FrameLayout built by a ViewHolder, holding
     * either the person layout or the group layout. getItem returns the position itself, not the
     * element.
     */
    class ZXLTreeViewAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Bitmap mIconCollapse;
        private Bitmap mIconExpand;

        /**
         * Decodes the two arrow bitmaps once for each adapter.
         */
        public ZXLTreeViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

            mIconCollapse = BitmapFactory.decodeResource(
                    context.getResources(),
                    R.drawable.ic_arrow_right);
            mIconExpand = BitmapFactory.decodeResource(
                    context.getResources(),
                    R.drawable.ic_arrow_down);
        }

        public int getCount() {
            return ContactsFragment.this.mTreelist.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the ViewHolder found in the recycled view's tag when there is one; otherwise a
         * new holder builds a new row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            ZXLTreeElement element = mTreelist.get(position);
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
                convertView = holder.getView(element);
            }
            if (holder == null) {
                holder = new ViewHolder(getActivity());
                convertView = holder.getView(element);
            }

            return convertView;
        }

        /**
         * Binds one row to one element and handles the taps on it. Person and group layouts hold
         * different child views, so the holder keeps references to whichever layout it built last.
         */
        class ViewHolder implements View.OnClickListener {

            public ViewHolder(Context context) {
                this.context = context;
            }

            Context context;

            ViewGroup convertView;

            ZXLTreeElement element;

            private void createView() {
                convertView = new FrameLayout(this.context);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                int level = element.getLevel();
                // Indents by 25 pixels per level: a level-2 row gets 50 pixels of left padding.
                convertView.setPadding(level * 25, 0, 0, 0);

                convertView.removeAllViews();
                // Type 2 is a person; every other type is drawn as a group.
                if (element.value.type == 2) {
                    this.createPersonNodeView();
                    convertView.addView(mPersonView, lp);
                } else {
                    this.createGroupNodeView();
                    convertView.addView(mGroupView, lp);
                }
                updateView();
            }

            private void updateView() {
                if (element.value.type == 2) {
                    this.updatePersonNodeView();
                } else {
                    this.updateGroupNodeView();
                }
            }

            /**
             * Builds a row on first use, and rebuilds it when the new element's type differs from
             * the old one, because person and group rows use different layouts. For the same
             * element, or another of the same type, it only rebinds the existing views.
             */
            public View getView(ZXLTreeElement element) {
                if (convertView == null) {
                    this.element = element;
                    createView();
                } else if (this.element == element) {
                    updateView();
                } else {
                    if (this.element.value.type != element.value.type) {
                        this.element = element;
                        createView();
                    }
                    else {
                        this.element = element;
                        updateView();
                    }
                }
                return convertView;
            }

            TextView mNameView;

            public void updateGroupNodeView() {
                // Shows the name with the bean's two counts: a name "Sales" with direct_count 3
                // and count 12 reads "Sales(3/12)". The arrow points down when expanded and right
                // when collapsed.
                mNameView.setText(String.format("%s(%d/%d)", element.value.name, element.value.direct_count, element.value.count));
                if (element.expanded) {
                    mIconView.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    mIconView.setImageResource(R.drawable.ic_arrow_right);
                }
            }

            public void updatePersonNodeView() {
                // The default portrait is set first so it shows until the picture loads, and stays
                // when there is none.
                mIconView.setDefaultDrawable(context.getResources().getDrawable(R.drawable.de_default_portrait));
                if (!TextUtils.isEmpty(element.value.picture)) {
                    mIconView.setResource(new Resource(Uri.parse(element.value.picture)));
                } else {
                    mIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.de_default_portrait));
                }
                mNameView.setText(element.value.name);
                mDetailView.setText(element.value.getPost_name());

                // The checkbox appears only in choice mode. Its checked state comes from the
                // controller, keyed by the same tenant-qualified id that toUserInfos puts into the
                // choices, so both sides depend on userIdWidthTenantId agreeing.
                boolean selectable = mChoiceMode && element.value.getType() == 2;
                mChkChoice.setVisibility(selectable ? View.VISIBLE : View.GONE);
                if (selectable && mChoiceController != null) {
                    String userId = RongClientContext.getInstance().userIdWidthTenantId(element.value.getId());
                    mChkChoice.setChecked(mChoiceController.containsKey(userId));
                }
            }

            public void createGroupNodeView() {
                mGroupView = View.inflate(ContactsFragment.this.getActivity(), R.layout.zxl_contract_group, null);
                mIconView = (AsyncImageView) mGroupView.findViewById(R.id.iv_icon);
                mNameView = (TextView) mGroupView.findViewById(R.id.tv_name);
                mGroupView.setOnClickListener(this);
            }

            AsyncImageView mIconView;
            TextView mDetailView;
            CheckBox mChkChoice;
            View mGroupView;
            View mPersonView;

            public void createPersonNodeView() {
                mPersonView = View.inflate(ContactsFragment.this.getActivity(), R.layout.zxl_contract_person, null);
                mIconView = (AsyncImageView) mPersonView.findViewById(R.id.iv_icon);
                mNameView = (TextView) mPersonView.findViewById(R.id.tv_name);
                mDetailView = (TextView) mPersonView.findViewById(R.id.tv_detail);
                mChkChoice = (CheckBox) mPersonView.findViewById(R.id.chk_choice);
                // The checkbox and the whole row both report to this holder's onClick, which tells
                // them apart by view identity.
                mChkChoice.setOnClickListener(this);
                mPersonView.setOnClickListener(this);
            }

            private UserInfos toUserInfos(OrgBean bean) {
                UserInfos result = new UserInfos();
                result.setUserid(RongClientContext.getInstance().userIdWidthTenantId(bean.getId()));
                result.setUsername(bean.getName());
                result.setPortrait(bean.getPicture());
                result.setPostId(bean.getPost_id());
                result.setPostName(bean.getPost_name());
                return result;
            }

            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state: checked adds the person and unchecked removes it. Beans without an id are
                // ignored, and so is any tap while there is no controller.
                if (v == mChkChoice) {
                    OrgBean bean = element.value;
                    if (bean != null && bean.id != null && mChoiceController != null) {
                        if (mChkChoice.isChecked()) {
                            mChoiceController.addChoice(toUserInfos(bean));
                        } else {
                            mChoiceController.removeChoice(toUserInfos(bean));
                            mOrgViewAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (v == mPersonView) {
                    // A tap on a person row opens the detail page through performClick, whether or
                    // not choice mode is on.
                    ContactsFragment.this.performClick(element.value);
                } else if (v == mGroupView) {
                    // A group row toggles: it opens if closed and closes if open.
                    this.toggle(!element.expanded);
                }
            }

            /**
             * The first tap on a group fetches its children with forceSync false and always
             * expands, whatever expand says. loaded becomes true only if that fetch succeeds, and
             * later taps show or hide the cached children without another request.
             */
            public void toggle(boolean expand) {
                if (!element.loaded) {
                    loadOrgData(element, true, new RongClientContext.ActionCallback() {
                        @Override
                        public void onActionResult(boolean success, Object result, Exception exp) {
                            element.loaded = success;
                        }
                    }, false);
                } else {
                    expandNode(element, expand);
                }
            }
        }

    }

    /**
     * Reloads the top level with forceSync true. Because the root's children are rebuilt, the
     * whole list collapses back to the top rows.
     */
    public void refreshData() {
        loadOrgData(mRoot, true, null, true);
    }

    /**
     * Redraws so the checkboxes reflect choices that the controller reports as added.
     */
    @Override
    public void onAddChoice(UserInfos bean) {
        mOrgViewAdapter.notifyDataSetChanged();
    }

    /**
     * Same redraw when the controller reports a removed choice.
     */
    @Override
    public void onRemoveChioce(UserInfos bean) {
        mOrgViewAdapter.notifyDataSetChanged();
    }
}
