/*
 * Keeps one process-wide holder for the app's IM session and its local contact cache. It stores
 * the tenant, user, tokens and server host in default shared preferences, and sends login and
 * token requests through ZXLApi. A successful token response connects the RongIM client and starts
 * the group, all-user and friend requests. Their answers feed a per-tenant greenDAO database and
 * an in-memory group map. Responses to requests started with `this` as callback come back to this
 * object's onComplete, which tells them apart by object identity. The connection outcome is posted
 * to the handler and sent once to each pending subscriber.
 */
package io.rong.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.sea_monster.exception.BaseException;
import com.sea_monster.network.AbstractHttpRequest;
import com.sea_monster.network.ApiCallback;

import de.greenrobot.dao.query.WhereCondition;

import io.rong.app.activity.SOSOLocationActivity;
import io.rong.app.common.ZXLApi;
import io.rong.app.database.DBManager;
import io.rong.app.database.DaoSession;
import io.rong.app.database.UserInfos;
import io.rong.app.database.UserInfosDao;
import io.rong.app.model.ApiResult;
import io.rong.app.model.Friends;
import io.rong.app.model.Groups;
import io.rong.app.model.OrgBean;
import io.rong.app.model.OrganizationView;
import io.rong.app.model.Status;
import io.rong.app.model.User;
import io.rong.app.ui.WinToast;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RongClientContext implements ApiCallback {

    /**
     * Public constant read by code outside this class; it is not used here.
     */
    public static final String CUSTOMER_SERVICE = "KEFU_ID_PLACEHOLDER";
    public static final String DEFAULT_HOST = "http://203.0.113.9:8000/im/";

    /**
     * Preference key holding a host that overrides the API default; setHOST writes it and the
     * context constructor reads it back.
     */
    private static final String KEY_HOST = "DEMO_HOST";

    public Context mContext;
    /**
     * The single instance; init, getInstance and the context constructor all assign it.
     */
    private static RongClientContext mRongClientContext;
    private String TAG = getClass().getSimpleName();
    /**
     * Group id to Group; getMyGroupApiSuccess replaces the whole map and getGroupNameById reads
     * it.
     */
    private HashMap<String, Group> groupMap = new HashMap<String, Group>();
    private ArrayList<UserInfo> mUserInfos = new ArrayList<UserInfo>();
    private ArrayList<UserInfo> mFriendInfos = new ArrayList<UserInfo>();
    /**
     * Created on the thread that builds the singleton, so posted connection results and
     * friend-action callbacks run on that thread's looper.
     */
    private Handler mHandler = new Handler();
    private SharedPreferences mPreferences;
    /**
     * Moves to connecting in connect, then to success or fail from the IM callbacks; logout
     * returns it to none only from success.
     */
    private ConnecteState mState = ConnecteState.none;
    private RongIMSubscriber mRongIMSubscriber = new RongIMSubscriber();
    /**
     * Null means the blacklist has not been loaded for the current connection; connect resets it
     * and loadBalckList fills it.
     */
    private ArrayList<String> mBalckList = null;

    /**
     * Opened lazily for the current tenant; loginWithPwd and setAuthToken clear it, so the next
     * DAO call reopens it with the newly saved tenant id.
     */
    private DBManager mDBInstance;

    static enum ConnecteState {
        none,
        connecting,
        success,
        fail
    }

    /**
     * errorCode is filled only for a connect onError; the token-incorrect path leaves it null, so
     * subscribers must check it before use.
     */
    public static class RongIMException extends Exception {
        public RongIMClient.ErrorCode errorCode;

        public RongIMException(String detailMessage) {
            super(detailMessage);
        }
    }

    public interface Subscriber {
        public void onSuccess();

        public void onError(Exception exp);
    }

    public interface ActionCallback {
        public void onActionResult(boolean success, Object extra, Exception error);
    }

    public interface PredicateCallback {
        public void predicate(boolean result);
    }

    /**
     * Holds callers waiting for the next connection outcome. Each notify method calls every
     * subscriber once and then empties the list, so a caller that wants a later outcome must
     * subscribe again.
     */
    public class RongIMSubscriber {
        private ArrayList<RongClientContext.Subscriber> mSubscribers = new ArrayList<RongClientContext.Subscriber>();

        public void add(RongClientContext.Subscriber subscriber) {
            mSubscribers.add(subscriber);
        }

        synchronized public void onSuccess() {
            for (RongClientContext.Subscriber item : mSubscribers) {
                item.onSuccess();
            }
            mSubscribers.clear();
        }

        synchronized public void onError(Exception exp) {
            for (RongClientContext.Subscriber item : mSubscribers) {
                item.onError(exp);
            }
            mSubscribers.clear();
        }
    }


    /**
     * Preferences are loaded before the saved host is read. The override is applied only after
     * ZXLApi exists, so a host saved by setHOST survives restarts.
     */
    private RongClientContext(Context context) {
        this.mContext = context;
        this.mRongClientContext = this;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Registers the location provider with RongIM once, when the context-backed instance is
        // built.
        RongIM.setLocationProvider(new LocationProvider());
        mApi = new ZXLApi(context);
        String sHost = this.getSharedPreferences().getString(KEY_HOST, null);
        if (sHost != null) {
            mApi.setHOST(sHost);
        }
    }

    private RongClientContext() {
    }

    /**
     * When the IM UI asks for a location, the callback is parked on the singleton so
     * getLastLocationCallback can return it, and then the location screen is opened.
     */
    class LocationProvider implements RongIM.LocationProvider {
        @Override
        public void onStartLocation(Context context, LocationCallback callback) {
            RongClientContext.getInstance().setLastLocationCallback(callback);
            Intent intent = new Intent(context, SOSOLocationActivity.class);
            // NEW_TASK is required because the Context handed in need not be an Activity, and
            // Android refuses a non-Activity start without it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * If init has not run, this builds an instance through the no-argument constructor, whose
     * context, preferences and API stay null. init(Context) must therefore come first.
     */
    public static RongClientContext getInstance() {
        if (mRongClientContext == null)
            mRongClientContext = new RongClientContext();
        return mRongClientContext;
    }

    /**
     * Acts only when connected; in the connecting or fail state the IM logout is not called and
     * the state is left as it is.
     */
    public void logout() {
        if (isLogined()) {
            RongIM.getInstance().logout();
            mState = ConnecteState.none;
        }
    }

    /**
     * Each call goes through getDBManager, so it reaches the database of whichever tenant is
     * currently saved.
     */
    public UserInfosDao getUserInfoDao() {
        return getDBManager().getDaoSession().getUserInfosDao();
    }

    /**
     * The first call wins; later calls with another context change nothing.
     */
    public static void init(Context context) {
        if (mRongClientContext == null) {
            mRongClientContext = new RongClientContext(context);
        }
    }

    public boolean isLogined() {
        return mState == ConnecteState.success;
    }

    private ZXLApi mApi;

    /**
     * Updates the live API and persists the host with a synchronous commit, so the next
     * constructor run reapplies it.
     */
    public void setHOST(String host) {
        mApi.setHOST(host);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(KEY_HOST, host);
        editor.commit();
    }

    public SharedPreferences getSharedPreferences() {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        return mPreferences;
    }

    public void setSharedPreferences(SharedPreferences sharedPreferences) {
        this.mPreferences = sharedPreferences;
    }

    /**
     * Stores and returns the map reference itself, so callers share the live map with this class.
     */
    public void setGroupMap(HashMap<String, Group> groupMap) {
        this.groupMap = groupMap;
    }

    public HashMap<String, Group> getGroupMap() {
        return groupMap;
    }

    public ZXLApi getApi() {
        return mApi;
    }

    /**
     * These handles are kept so onComplete can tell which request a response belongs to by
     * comparing references.
     */
    private AbstractHttpRequest<User> loginHttpRequest;
    private AbstractHttpRequest<User> getTokenHttpRequest;
    private AbstractHttpRequest<Groups> mGetMyGroupsRequest;
    private AbstractHttpRequest<Friends> mGetMyFriendsHttpRequest;
    private AbstractHttpRequest<Friends> mGetAllUserListHttpRequest;
    private LocationProvider.LocationCallback mLastLocationCallback;

    /**
     * Removes every user row in the current tenant's database, including the friend flags held in
     * the status column.
     */
    public void deleteUserInfos() {
        getUserInfoDao().deleteAll();
    }

    /**
     * Status 1 marks a friend and 0 a non-friend, as getFriendList and the friend actions use it.
     * greenDAO's unique() throws if more than one row has this id; no match leaves the table
     * untouched.
     */
    public void updateUserInfos(String targetid, int status) {
        UserInfos userinfos = getUserInfoDao().queryBuilder().where(UserInfosDao.Properties.Userid.eq(targetid)).unique();
        if (userinfos != null) {
            userinfos.setStatus(status);
            getUserInfoDao().update(userinfos);
        }
    }

    /**
     * A null portrait Uri goes through String.valueOf and is stored as the four-letter text
     * "null", not as SQL NULL.
     */
    public void insertOrReplaceUserInfo(UserInfo user, int status) {
        UserInfos userinfos = new UserInfos();
        userinfos.setStatus(status);
        userinfos.setUsername(user.getName());
        userinfos.setPortrait(String.valueOf(user.getPortraitUri()));
        userinfos.setUserid(user.getUserId());
        getUserInfoDao().insertOrReplace(userinfos);
    }

    public void insertOrReplaceUserInfoList(ArrayList<UserInfo> userInfos, String whereCond) {
        ArrayList<UserInfos> userinfoList = new ArrayList<UserInfos>();
    }

    /**
     * Returns the cached row, or null. On a cache miss it starts a server fetch that stores the
     * user for later calls, but this call still returns null. For example, the first lookup of
     * "u1" yields null, and a lookup after the fetch completes yields the row.
     */
    public UserInfos getUserInfoById(String id) {
        Log.i("RongClientContext", "getUserInfoById:" + id);
        UserInfos userinfo = null;
        if (!TextUtils.isEmpty(id)) {
            List<UserInfos> users = getUserInfoDao().queryBuilder().where(UserInfosDao.Properties.Userid.eq(id)).list();
            if (users == null || users.size() == 0) {
                RongClientContext.getInstance().getApi().getUserInfoByUserId(id, new ApiCallback<User>() {
                    @Override
                    public void onComplete(AbstractHttpRequest<User> request, User user) {
                        // Only a 200 response that carries a user id is stored; any other answer
                        // leaves the cache without the user.
                        if (user.getCode() == 200 && user.getUserId() != null) {
                            UserInfos userinfos = new UserInfos();
                            if (userInfoWidthApiResult(userinfos, user.getResult()))
                                getUserInfoDao().insertOrReplace(userinfos);
                        }
                    }

                    // Failures are ignored, so the user stays missing until a later lookup retries
                    // the fetch.
                    @Override
                    public void onFailure(AbstractHttpRequest<User> request, BaseException exception) {

                    }
                });
            } else {
                userinfo = users.get(0);
            }
        }
        return userinfo;
    }

    /**
     * Missing fields fall back: the username becomes the id and the portrait becomes an empty
     * string. Status is set to 0, so users fetched this way are not friends. It always returns
     * true.
     */
    private boolean userInfoWidthApiResult(UserInfos userInfos, ApiResult result) {
        userInfos.setUserid(result.getId());
        if (result.getUsername() != null) {
            userInfos.setUsername(result.getUsername());
        } else {
            userInfos.setUsername(result.getId());
        }
        if (result.getPortrait() != null) {
            userInfos.setPortrait(result.getPortrait());
        } else {
            userInfos.setPortrait("");
        }
        userInfos.setStatus(0);
        return true;
    }

    /**
     * Copies every cached row into IM UserInfo objects in database order; a null portrait yields a
     * null Uri instead of a parsed one.
     */
    public ArrayList<UserInfo> getAllUserList() {
        List<UserInfo> userInfoList = new ArrayList<UserInfo>();
        List<UserInfos> userInfos = getUserInfoDao().queryBuilder().list();
        if (userInfos != null) {
            for (int i = 0; i < userInfos.size(); i++) {
                UserInfo userinfo = new UserInfo(userInfos.get(i).getUserid(), userInfos.get(i).getUsername(),
                        userInfos.get(i).getPortrait() == null ? null : Uri.parse(userInfos.get(i).getPortrait()));
                userInfoList.add(userinfo);
            }
        }
        // The cast holds because the list was created as an ArrayList.
        return (ArrayList<UserInfo>) userInfoList;
    }

    /**
     * Whenever the server call completes, the user is flagged as a friend locally; the response
     * body is not inspected. Both outcomes reach the callback through the handler thread. A user
     * id not yet cached matches no row, so nothing is flagged.
     */
    public void willAddFriend(final String userId, final ActionCallback callback) {
        getApi().addFriend(userId, new ApiCallback<User>() {
            @Override
            public void onComplete(AbstractHttpRequest<User> request, User response) {
                // sqlEscapeString wraps the id in single quotes and doubles inner quotes, so
                // O'Neil becomes 'O''Neil'. A null id becomes the quoted text 'null'.
                String sql = String.format("update %s set status=%d where userid=%s", getUserInfoDao().getTablename(), 1, DatabaseUtils.sqlEscapeString(String.valueOf(userId)));
                getUserInfoDao().getSession().getDatabase().execSQL(sql);
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onActionResult(true, null, null);
                        }
                    });
                }
            }

            @Override
            public void onFailure(AbstractHttpRequest<User> request, final BaseException exception) {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onActionResult(false, null, exception);
                        }
                    });
                }
            }
        });
    }

    private void execSQL(String sql) {
        getUserInfoDao().getSession().getDatabase().execSQL(sql);
    }

    /**
     * Mirrors willAddFriend: a completed call clears the friend flag to 0, and the result is
     * posted through the handler.
     */
    public void willRemoveFriend(final String userId, final ActionCallback callback) {
        getApi().deletefriend(userId, new ApiCallback<Status>() {
            @Override
            public void onComplete(AbstractHttpRequest<Status> request, Status status) {
                String sql = String.format("update %s set status=%d where userid=%s", getUserInfoDao().getTablename(), 0, DatabaseUtils.sqlEscapeString(String.valueOf(userId)));
                execSQL(sql);
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onActionResult(true, null, null);
                        }
                    });
                }
            }

            @Override
            public void onFailure(AbstractHttpRequest<Status> request, final BaseException exception) {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onActionResult(false, null, exception);
                        }
                    });
                }
            }
        });
    }

    /**
     * When local friends exist, the callback runs at once on the caller's thread with that list.
     * Otherwise the server list is applied through getFriendsApiSuccess and the table is queried
     * again. In that branch the callbacks are not posted through mHandler.
     */
    public void getAsyncFriendList(final ActionCallback callback) {
        List<UserInfos> friendlist = getFriendList();
        if (friendlist == null || friendlist.size() <= 0) {
            mGetMyFriendsHttpRequest = getApi().getFriends(new ApiCallback<Friends>() {
                @Override
                public void onComplete(AbstractHttpRequest<Friends> request, Friends friend) {
                    getFriendsApiSuccess(friend);
                    if (callback != null) {
                        // The list is read back from the database, so returned ids that have no
                        // cached user row are absent from it.
                        callback.onActionResult(true, getFriendList(), null);
                    }
                }

                @Override
                public void onFailure(AbstractHttpRequest<Friends> request, BaseException exception) {
                    if (callback != null) {
                        callback.onActionResult(false, null, exception);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onActionResult(true, friendlist, null);
            }
        }
    }


    /**
     * The database is keyed by the saved tenant id read at first use; clearing mDBInstance is the
     * only way to switch tenants.
     */
    private DBManager getDBManager() {
        if (mDBInstance == null) {
            mDBInstance = new DBManager(mContext, getTenantId());
        }
        return mDBInstance;
    }

    private DaoSession getDaoSession() {
        return getDBManager().getDaoSession();
    }

    /**
     * Saves the returned nodes and reports them only when a callback exists, the response says
     * success and data is present. With a null callback nothing is stored, and an unsuccessful
     * response produces no callback at all.
     */
    public void syncOrganization(String parentId, int depth, final ActionCallback callback) {
        getApi().getOrgView(parentId, depth, new ApiCallback<OrganizationView>() {
            @Override
            public void onComplete(AbstractHttpRequest<OrganizationView> request, OrganizationView organizationview) {
                Log.i(TAG, "did getOrganization success");
                if (callback != null && organizationview.success && organizationview.data != null) {
                    for (OrgBean item : organizationview.data) {
                        getDaoSession().insertOrReplace(item);
                    }
                    callback.onActionResult(true, organizationview.data, null);
                }
            }

            @Override
            public void onFailure(AbstractHttpRequest<OrganizationView> request, BaseException exception) {
                Log.i(TAG, "did getOrganization failure:" + exception.getMessage());
                if (callback != null) {
                    callback.onActionResult(false, null, exception);
                }
            }
        });
    }

    /**
     * Cache first, then network. A non-empty cached list is reported right away, and the server
     * list follows when syncToServer is set or the cache is empty. A caller that passes
     * syncToServer with a warm cache therefore gets two successful callbacks.
     */
    public void getOrganization(String parentId, int depth, final ActionCallback callback, boolean syncToServer) {
        Log.i(TAG, "will getOrganization");
        try {
            String condition = "";
            // An empty or null parent id selects root nodes stored with an empty parent_id.
            if (TextUtils.isEmpty(parentId)) {
                condition = "parent_id=''";
            } else {
                // The id is quoted for SQL, so abc becomes parent_id='abc'.
                condition = String.format("parent_id=%s", DatabaseUtils.sqlEscapeString(parentId));
            }
            List<OrgBean> list = getDaoSession().getOrgViewDao().queryBuilder()
                    .where(new WhereCondition.StringCondition(condition)).list();
            if (list != null && list.size() > 0 && callback != null) {
                callback.onActionResult(true, list, null);
            }
            if (syncToServer || list == null || list.size() == 0) {
                syncOrganization(parentId, depth, callback);
            }
        } catch (Exception exp) {
            if (callback != null) {
                callback.onActionResult(false, null, exp);
            }
        }


    }

    /**
     * Same request as syncOrganization, but nothing is written locally, and data may be null in
     * the success callback.
     */
    public void getOrganizationFromServer(String parentId, int depth, final ActionCallback callback) {
        Log.i(TAG, "will getOrganization");
        getApi().getOrgView(parentId, depth, new ApiCallback<OrganizationView>() {
            @Override
            public void onComplete(AbstractHttpRequest<OrganizationView> request, OrganizationView organizationview) {
                Log.i(TAG, "did getOrganization success");
                if (callback != null && organizationview.success) {
                    callback.onActionResult(true, organizationview.data, null);
                }
            }

            @Override
            public void onFailure(AbstractHttpRequest<OrganizationView> request, BaseException exception) {
                Log.i(TAG, "did getOrganization failure:" + exception.getMessage());
                if (callback != null) {
                    callback.onActionResult(false, null, exception);
                }
            }
        });
    }

    /**
     * Friends are the cached users whose status equals 1.
     */
    public List<UserInfos> getFriendList() {
        return getUserInfoDao().queryBuilder().where(UserInfosDao.Properties.Status.eq(1)).list();
    }

    /**
     * Results follow database order, not the input order. Ids with no cached row are dropped and
     * duplicate ids collapse to one entry. A null array throws in the for-each.
     */
    public List<UserInfo> getUserInfoList(String[] userIds) {
        List<UserInfo> userInfoList = new ArrayList<UserInfo>();
        ArrayList<String> idList = new ArrayList<String>();
        for (String item : userIds) {
            idList.add(item);
        }
        List<UserInfos> userInfosList = getUserInfoDao().queryBuilder().where(UserInfosDao.Properties.Userid.in(idList)).list();
        for (int i = 0; i < userInfosList.size(); i++) {
            UserInfos item = userInfosList.get(i);
            UserInfo userinfo = new UserInfo(item.getUserid(), item.getUsername(),
                    item.getPortrait() == null ? null : Uri.parse(item.getPortrait()));
            userInfoList.add(userinfo);
        }
        userInfoList = ((userInfosList != null) ? userInfoList : null);
        return userInfoList;
    }

    /**
     * Returns null when the id is empty, when the map is null, or when the id is not a key.
     * Otherwise it returns the stored group's name, which may itself be null.
     */
    public String getGroupNameById(String targetId) {
        String groupName = null;
        Group groupInfo = null;

        if (!TextUtils.isEmpty(targetId) && groupMap != null) {
            if (!groupMap.containsKey(targetId)) {
                return groupName;
            } else {
                groupInfo = groupMap.get(targetId);
            }
        }

        if (groupInfo != null) {
            groupName = groupInfo.getName();
        }

        return groupName;
    }

    /**
     * Returns the callback stored by LocationProvider, or null before any location request.
     */
    public LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(LocationProvider.LocationCallback callback) {
        this.mLastLocationCallback = callback;
    }

    /**
     * Tenant and user are saved before the request. Like setAuthToken, this drops the open
     * database so the next DAO access uses the tenant written below.
     */
    public void loginWithPwd(String tenantId, String uid, String password) {
        mDBInstance = null;

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("DEMO_TENANTID", tenantId);
        editor.putString("DEMO_USERID", uid);
        editor.commit();

        // The response returns to onComplete, which matches it against loginHttpRequest and
        // handles it exactly like a token response.
        loginHttpRequest = getApi().login(tenantId, uid, password, this);
    }

    /**
     * The tenant, user and cookie are saved before the token request, so the request and the
     * reopened database use the new values.
     */
    public void loginWithAuthToken(String tenantId, String uid, String zxlToken) {
        setAuthToken(tenantId, uid, zxlToken);
        getTokenHttpRequest = getApi().getToken(this);
    }

    /**
     * Reuses the IM token that getTokenApiSuccess saved and starts a fresh connect with it.
     */
    public void reConnect() {
        String token = getSharedPreferences().getString("DEMO_TOKEN", "defult");
        if (token != null) {
            connect(token);
        }
    }

    public String userIdWidthTenantId(String userId) {
        if (userId != null) {
            if (userId.indexOf("@") <= 0) {
                userId += "@" + getTenantId();
            }
        }

        return userId;
    }

    /**
     * The IM token saved after a successful token response; null before one.
     */
    public String getRCToken() {
        return getSharedPreferences().getString("DEMO_TOKEN", null);
    }

    /**
     * The auth value saved by setAuthToken under the cookie key.
     */
    public String getZXLToken() {
        return getSharedPreferences().getString("DEMO_COOKIE", null);
    }

    public String getTenantId() {
        return getSharedPreferences().getString("DEMO_TENANTID", null);
    }

    public String getUserId() {
        return getSharedPreferences().getString("DEMO_USERID", null);
    }

    /**
     * Drops the open database, then commits the tenant, user and auth value synchronously, so a
     * following DAO call or getToken request sees them.
     */
    public void setAuthToken(String tenantId, String uid, String value) {
        mDBInstance = null;
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("DEMO_TENANTID", tenantId);
        editor.putString("DEMO_USERID", uid);
        editor.putString("DEMO_COOKIE", value);
        editor.commit();
    }

    /**
     * Code 200 connects with the returned token, starts the initial data requests and saves the
     * token with apply, which writes asynchronously. Codes 110 and 111 show a toast. Any other
     * code, or a result that is not a User, is ignored without notifying subscribers.
     */
    private void getTokenApiSuccess(Object result) {
        Log.i(TAG, "getTokenApiSuccess");
        if (result instanceof User) {
            User user = (User) result;
            Log.i(TAG, "token received");
            if (user.getCode() == 200) {
                connect(user.getResult().getToken());
                loadInitData();
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("DEMO_TOKEN", user.getResult().getToken());
                editor.putBoolean("DEMO_ISFIRST", false);
                editor.apply();
                Log.e("RongCloud", "------getTokenHttpRequest -success--");
            } else if (user.getCode() == 110) {
                WinToast.toast(mContext, "请先登陆");
            } else if (user.getCode() == 111) {
                WinToast.toast(mContext, "Token 为空");
            }
        }
    }

    /**
     * The three requests pass `this` as callback. Their handles are stored so onComplete can route
     * each response to its handler.
     */
    private void loadInitData() {
        Log.e(TAG, "---------loadInitData----------");
        mGetMyGroupsRequest = getApi().getMyGroups(this);
        mGetAllUserListHttpRequest = getApi().getAllUserList(this);
        mGetMyFriendsHttpRequest = getApi().getFriends(this);
    }


    /**
     * The subscriber waits only for the next connect outcome; see RongIMSubscriber.
     */
    public void subscribe(Subscriber subscriber) {
        mRongIMSubscriber.add(subscriber);
    }

    public ConnecteState state() {
        return mState;
    }

    /**
     * Sets connecting before calling RongIM. Each outcome updates mState in the IM callback and
     * then posts subscriber notification to the handler thread, so state() may already show the
     * result before subscribers hear of it.
     */
    public void connect(String token) {
        mState = ConnecteState.connecting;
        mBalckList = null; // loaded anew for each connection: it may be another user's
        try {
            Log.e(TAG, "---------onSuccess gettoken----------");
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                    mState = ConnecteState.fail;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRongIMSubscriber.onError(new RongIMException("TokenIncorrect"));
                        }
                    });

                }

                @Override
                public void onSuccess(String userId) {
                    Log.e(TAG, "---------onSuccess userId----------:" + userId);
                    mState = ConnecteState.success;
                    // Extra IM listeners are installed before subscribers are told of success.
                    RongCloudEvent.getInstance().setOtherListener();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRongIMSubscriber.onSuccess();
                        }
                    });
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    mState = ConnecteState.fail;
                    Log.e(TAG, "---------onError ----------:" + errorCode);
                    // The message carries the error code's ordinal, while the exception's
                    // errorCode field keeps the enum itself.
                    final RongIMException exp = new RongIMException(String.format("连接服务器发生错误：%d", errorCode.ordinal()));
                    exp.errorCode = errorCode;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRongIMSubscriber.onError(exp);
                        }
                    });
                }
            });
        } catch (Exception e) {
            mState = ConnecteState.fail;
            e.printStackTrace();
            mRongIMSubscriber.onError(e);
        }
    }


    /**
     * Builds IM Group objects from a 200 response and replaces groupMap. A non-null but empty
     * result leaves an empty map and skips syncGroup. A null result or a non-200 code leaves the
     * old map in place.
     */
    private void getMyGroupApiSuccess(Object result) {
        Log.e(TAG, "---------onSuccess getMyGroupApiSuccess----------");
        if (result instanceof Groups) {
            final Groups groups = (Groups) result;
            if (groups.getCode() == 200) {
                List<Group> grouplist = new ArrayList<Group>();

                if (groups.getResult() != null) {

                    for (int i = 0; i < groups.getResult().size(); i++) {
                        String id = groups.getResult().get(i).getId();
                        String name = groups.getResult().get(i).getName();

                        if (groups.getResult().get(i).getPortrait() != null) {
                            Uri uri = Uri.parse(groups.getResult().get(i).getPortrait());
                            grouplist.add(new Group(id, name, uri));
                        } else {
                            grouplist.add(new Group(id, name, null));
                        }
                    }

                    HashMap<String, Group> groupM = new HashMap<String, Group>();

                    for (int i = 0; i < grouplist.size(); i++) {
                        // Index i lines up with grouplist because one Group was added per result
                        // item, in the same order. With duplicate ids, the later entry wins.
                        groupM.put(groups.getResult().get(i).getId(), grouplist.get(i));
                        Log.e(TAG, "------get Group id---------" + groups.getResult().get(i).getId());
                    }

                    setGroupMap(groupM);
                    if (grouplist.size() > 0) {
                        // The sync outcome is only logged; groupMap is already replaced whether
                        // the sync succeeds or fails.
                        RongIM.getInstance().getRongIMClient()
                                .syncGroup(grouplist, new RongIMClient.OperationCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.e(TAG, "---syncGroup-onSuccess---");
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        Log.e(TAG, "---syncGroup-onError---");
                                    }
                                });
                    }
                }
            }
        }
    }


    /**
     * Case-insensitive equality in which null equals only null. "Bob" and "bob" match, but null
     * and "" do not.
     */
    boolean sameText(String s1, String s2) {
        return s1 == s2 || (s1 != null && s2 != null && s1.equalsIgnoreCase(s2));
    }


    /**
     * Merges the full server user list into the cache. Local rows are matched by lowercased id,
     * and only new or changed rows are written, all inside one transaction. Because the
     * comparisons ignore case, a server change such as "bob" to "Bob" counts as unchanged and is
     * not written.
     */
    private void getAllUserListApiSuccess(Object result) {
        if (result instanceof Friends) {
            final Friends users = (Friends) result;
            // An empty server list changes nothing; the cache is left as it is.
            if (users.getCode() == 200 && users.getResult().size() != 0) {
                DaoSession daoSession = getDBManager().getDaoSession();
                ArrayList<UserInfos> changedUsers = new ArrayList<UserInfos>();
                Log.i(TAG, String.format("getAllUser success! count=%d", users.getResult().size()));

                HashMap<String, UserInfos> userMap = new HashMap<String, UserInfos>();

                List<UserInfos> localUserList = getUserInfoDao().queryBuilder().list();
                if (localUserList != null && localUserList.size() > 0) {
                    for (int i = 0, n = localUserList.size(); i < n; i++) {
                        UserInfos item = localUserList.get(i);
                        userMap.put(item.getUserid().toLowerCase(), item);
                    }
                }


                daoSession.getDatabase().beginTransaction();
                try {
                    for (int j = 0; j < users.getResult().size(); j++) {
                        boolean bUpdate = false;
                        ApiResult data = users.getResult().get(j);
                        UserInfos userinfos = userMap.get(data.getId().toLowerCase());

                        // A user not cached yet is created without setting a status, so friend
                        // marking is left to getFriendsApiSuccess.
                        if (userinfos == null) {
                            userinfos = new UserInfos();
                            userinfos.setUserid(data.getId());
                            userinfos.setUsername(data.getUsername());
                            userinfos.setPortrait(data.getPortrait());
                            userinfos.setPostName(data.getPost_name());
                            bUpdate = true;
                        } else {
                            if (!sameText(userinfos.getUsername(), data.getUsername())) {
                                userinfos.setUsername(data.getUsername());
                                bUpdate = true;
                            }
                            if (!sameText(userinfos.getPortrait(), data.getPortrait())) {
                                userinfos.setPortrait(data.getPortrait());
                                bUpdate = true;
                            }
                            if (!sameText(userinfos.getPostName(), data.getPost_name())) {
                                userinfos.setPostName(data.getPost_name());
                                bUpdate = true;
                            }
                        }

                        if (bUpdate) {
                            changedUsers.add(userinfos);
                        }
                    }

                    for (UserInfos item : changedUsers) {
                        // A row that fails to write is logged and skipped, and the rest of the
                        // batch continues.
                        try {
                            getUserInfoDao().insertOrReplace(item);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // The transaction is committed even when some individual writes failed,
                    // keeping the rows that did succeed.
                    daoSession.getDatabase().setTransactionSuccessful();
                } finally {
                    daoSession.getDatabase().endTransaction();
                }

            }
        }
    }

    private void getFriendsApiSuccess(Object result) {
        if (result instanceof Friends) {
            Friends friends = (Friends) result;
            if (friends.getCode() == 200) {
                // reset every friend flag, then mark the returned ids as friends
                SQLiteDatabase database = getUserInfoDao().getSession().getDatabase();
                // One transaction keeps the reset and the marking together, so readers never see
                // every flag cleared without the new friends marked.
                database.beginTransaction();
                try {
                    String resetSql = String.format("update %s set status=0 ", getUserInfoDao().getTablename());
                    ArrayList<String> idList = new ArrayList<String>();
                    for (int i = 0; i < friends.getResult().size(); i++) {
                        String id = friends.getResult().get(i).getId();
                        idList.add(DatabaseUtils.sqlEscapeString(String.valueOf(id)));
                    }

                    // SQLite accepts an empty IN list, so an empty friend list leaves every user
                    // at status 0. Returned ids with no cached user row match nothing and stay
                    // unrecorded.
                    String markSql = String.format("update %s set status=1 where userId in(%s)", getUserInfoDao().getTablename(), TextUtils.join(",", idList));
                    database.execSQL(resetSql);
                    database.execSQL(markSql);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Responses are routed by reference identity against the stored request handles. Login and
     * token responses share one handler, and an unrecognised request is ignored.
     * getAsyncFriendList also stores its request in mGetMyFriendsHttpRequest, but supplies its own
     * callback.
     */
    @Override
    public void onComplete(AbstractHttpRequest request, Object result) {
        if (request == loginHttpRequest || request == getTokenHttpRequest) {
            getTokenApiSuccess(result);
        } else if (request == mGetMyGroupsRequest) {
            getMyGroupApiSuccess(result);
        } else if (request == mGetMyFriendsHttpRequest) {
            getFriendsApiSuccess(result);
        } else if (request == mGetAllUserListHttpRequest) {
            getAllUserListApiSuccess(result);
        }
    }

    /**
     * Only logs the failure. Subscribers are not notified, so a failed login or token request
     * leaves anyone waiting on subscribe without any outcome.
     */
    @Override
    public void onFailure(AbstractHttpRequest request, BaseException exception) {
        String sMessage = exception.getMessage();
        if (sMessage == null) {
            sMessage = "";
        }

        Log.i(TAG, String.format("class=%s, Failure message=%s", request.getClass().getSimpleName(), sMessage));
    }


    /**
     * True only when a cached row has exactly this id and status 1; null returns false without a
     * query.
     */
    public boolean isMyFriend(String friendId) {

        if (friendId == null) {
            return false;
        }

        List<UserInfos> list = getUserInfoDao().queryBuilder().where(UserInfosDao.Properties.Status.eq(1), UserInfosDao.Properties.Userid.eq(friendId)).list();

        if (list != null && list.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * The first call after each connect loads the blacklist from the IM client and caches it, and
     * later calls use the cache. If loading fails, the callback is never called.
     */
    public void isInBlackList(String friendId, PredicateCallback callback) {
        if (mBalckList == null) {
            loadBalckList(new RongIMClient.GetBlacklistCallback() {
                @Override
                public void onSuccess(String[] strings) {
                    if (callback != null) {
                        // loadBalckList fills mBalckList before calling this, so the lookup sees
                        // the fresh list. indexOf uses equals, so the match is exact and
                        // case-sensitive.
                        callback.predicate(mBalckList.indexOf(friendId) >= 0);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        } else {
            if (callback != null) {
                callback.predicate(mBalckList.indexOf(friendId) >= 0);
            }
        }
    }


    /**
     * Replaces the cached list with a fresh copy of the client's answer, then passes the result or
     * error through to the given callback.
     */
    private void loadBalckList(final RongIMClient.GetBlacklistCallback callback) {
        RongIM.getInstance().getRongIMClient().getBlacklist(new RongIMClient.GetBlacklistCallback() {
            @Override
            public void onSuccess(String[] strings) {
                mBalckList = new ArrayList<String>();
                for (String item : strings) {
                    mBalckList.add(item);
                }
                if (callback != null) {
                    callback.onSuccess(strings);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

}
