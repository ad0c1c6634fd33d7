/*
 * Runs one live room screen for either a host who publishes or a viewer who watches a running live
 * or a playback, with chat, likes, gift banners and scrolling danmaku over the video. onCreate
 * reads the room JSON and role flag from the Intent, builds the views, the ban popup and dialog
 * and the tab pager, then joins the RongIM chat room; the player, the silence check and the
 * keep-alive only start once that join succeeds. Chat traffic comes back through the Handler
 * registered with LiveKit, and handleMessage updates the counters, gift queue, danmaku and chat
 * list. Throughout, mZoom.getStatus() is read as 1 for a running live and 2 for a playback.
 */
package com.bridario.live.rongcloud.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.squareup.picasso.Picasso;
import com.bridario.live.MediaController.CustomMediaController;
import com.bridario.live.R;
import com.bridario.live.rongcloud.LiveKit;
import com.bridario.live.rongcloud.LiveManager;
import com.bridario.live.rongcloud.controller.ChatListAdapter;
import com.bridario.live.rongcloud.http.BaseResultMulti;
import com.bridario.live.rongcloud.http.BaseResultSingle;
import com.bridario.live.rongcloud.http.opt.GiftOpt;
import com.bridario.live.rongcloud.http.opt.ZoomOpt;
import com.bridario.live.rongcloud.model.Comment;
import com.bridario.live.rongcloud.model.DeleteComment;
import com.bridario.live.rongcloud.model.GiftData;
import com.bridario.live.rongcloud.model.GiftItem;
import com.bridario.live.rongcloud.model.LiveInfo;
import com.bridario.live.rongcloud.model.Result;
import com.bridario.live.rongcloud.model.Silence;
import com.bridario.live.rongcloud.model.Url;
import com.bridario.live.rongcloud.model.User;
import com.bridario.live.rongcloud.model.Zoom;
import com.bridario.live.rongcloud.ui.animation.HeartLayout;
import com.bridario.live.rongcloud.ui.fragment.DocumentFragment;
import com.bridario.live.rongcloud.ui.fragment.GiftFragment;
import com.bridario.live.rongcloud.ui.fragment.InteractionFragment;
import com.bridario.live.rongcloud.ui.fragment.LiveViewersFragment;
import com.bridario.live.rongcloud.ui.fragment.SummaryFragment;
import com.bridario.live.rongcloud.ui.gift.GiftItemView;
import com.bridario.live.rongcloud.ui.message.AnnouncementMessage;
import com.bridario.live.rongcloud.ui.message.GiftMessage;
import com.bridario.live.rongcloud.ui.parser.BiliDanmukuParser;
import com.bridario.live.rongcloud.ui.widget.ChatListView;
import com.bridario.live.rongcloud.util.ColorUtil;
import com.bridario.live.rongcloud.util.DensityUtil;
import com.bridario.live.rongcloud.util.TimeUtil;
import com.bridario.live.widget.media.IjkVideoView;
import com.bridario.livelayout.SoftKeyBoardListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the Handler callback for LiveKit events, as the player's danmaku control listener
 * (start, pause, seekTo) and as the media controller's full-screen listener, so all three sources
 * drive the same view state held in the fields below.
 */
public class LiveShowActivity extends FragmentActivity implements OnClickListener, Callback,IjkVideoView.OnDanmuControlListener,CustomMediaController.onClickIsFullScreenListener {
    public static final String TAG = "LiveShowActivity";
    public static final String KEY_URL = "url";
    public static final String KEY_TARGETID = "targetId";
    public static final String KEY_CAMERA = "camera";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_ORIENTATION = "orientation";
    /**
     * Values carried in the Silence payload of a user.silence command; handleMessage treats only
     * BAN_SPEAK as silenced and any other value as lifted.
     */
    public static final int BAN_SPEAK = 1;
    public static final int UN_BAN_SPEAK = 0;
    /**
     * Static, so the last facing survives across instances of this screen; it is passed to
     * liveManager only for the host.
     */
    public static CameraStreamingSetting.CAMERA_FACING_ID mFacingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
    private ViewGroup background;
    /**
     * Screen size in pixels, read once in onCreate; height / 3 is the portrait small-screen player
     * height, and it is not re-read after rotation.
     */
    public int width, height;

    private ChatListView chatListView;
    private ChatListAdapter chatListAdapter;
    private HeartLayout heartLayout;
    private Button btnClose, btnSwitchCamera;
    private ImageView ivChat, ivShare, ivLove, ivSmall, ivGift,ivGiftMsg;
    private ImageView ivDanmu;
    private ImageView ivFull;
    private EditText etInput;
    private TextView sendInput;
    private LinearLayout llInputParent,llOptParent;
    private Resources mResources;
    private LayoutInflater mInflater;
    private GiftFragment giftPanel;
    private GiftItem giftItem;
    /**
     * Set when the chat room join succeeds; handleMessage drops any message with a nonzero sent
     * time earlier than this, so history replayed by the room is not counted or shown again.
     */
    private long joinAtTime;
    /**
     * Created non-reference-counted, so the extra acquire in every onResume still needs only the
     * single release in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    private FrameLayout surfaceView;
    private RelativeLayout mLiveRl;
    private RelativeLayout flFragment;
    private LiveManager liveManager;

    /**
     * LIVE_VIEWER or LIVE_HOST from the Intent, with viewer as the default; it picks the player
     * type, the visible buttons and the exit path.
     */
    private int mFlag ;
    private String mUserId;
    /**
     * Chat room id in the form zoomId@tenantId, built in onCreate and used for join, rejoin and
     * member queries.
     */
    private String mTargetId;
    /**
     * Push URL for the host, playback URL for status 2 or play URL for status 1; for any other
     * status it stays null.
     */
    private String mUrl;
    private Zoom mZoom;
    public static final String USER_JOIN = "user.join";
    public static final String USER_QUIT ="user.quit";
    public static final String USER_KEEP ="user.keep";
    public static final String USER_WARNING ="user.warning";
    public static final String USER_SILENCE ="user.silence";
    /**
     * Message code posted when a gift banner animation ends, telling handleMessage to pull the
     * next waiting gift.
     */
    public static final int MESSAGE_GIFTVIEW_DEAL = 1024;
    public static final int LIVE_VIEWER = 0;
    public static final int LIVE_HOST = 1;
    /**
     * Gift, like and audience totals start from the room JSON and are then moved by incoming
     * messages; the audience total is replaced by the chat room member count whenever a join or
     * quit arrives.
     */
    private long mGiftCount;
    private TextView tvGift;
    private long mHeartCount;
    private long mAudienceCount;
    private TextView tvHeartCount;
    private TextView tvName;
    private TextView tvCommom;
    private ImageView imgFace;
    /**--------------------------------三礼物view & 礼物队列--------------------------**/
    private LinearLayout mAllGiftViewLl;
    private GiftItemView firstGiftView;
    private GiftItemView secondGiftView;
    private GiftItemView thirdGiftView;
    private ArrayList<GiftItemView> mGiftItemViews = new ArrayList<>();
    /**
     * Sent times, as strings, of silence and warning commands already handled, so the same command
     * delivered twice is acted on once; entries are kept for the life of the screen.
     */
    private List<String> mHasDealCommandMsg = new ArrayList<>();
    private boolean bTip =false;

    private long liveTime;
    private Random random = new Random();
    private OrientationEventListener orientationEventListener;
    private LinearLayout llLove;
    private LinearLayout rlgift;
    private RelativeLayout rlpic;
    /**
     * True while the player fills the screen; when false the player area uses the small height
     * chosen by orientation.
     */
    private boolean mIsFull = false;

    private IDanmakuView mDanmakuView;
    private DanmakuContext mContext;
    private BaseDanmakuParser mParser;
    /**
     * Handle of the 2-second poll in startDanmu; it is disposed once the danmaku view reports
     * prepared, or in onDestroy.
     */
    private Disposable mDanmuDisposable;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout rlsmallctl;
    private ImageView imgFaceSmall;
    private TextView tvNameSmall,tvCommomSmall;
    private ImageView ivShareSmall;
    /**
     * Set when the media controller paused a playback, so onResume does not resume danmaku the
     * user paused on purpose.
     */
    private boolean mIsControllerPause = false;

    private PopupWindow mBanSpeakPop;
    private View mBanSpeakView;
    private AlertDialog mBanSpeakDialog;
    private TextView mCloseTv;
    private TextView mContentTv;
    private Button mDeleteAlertBtn;
    private Button mBanBtn;
    private TextView mUserNameTv;
    /**
     * Silence state of the user picked in banSpeak, filled by the getUser reply; when true the ban
     * button lifts the silence instead of opening the ban dialog.
     */
    private boolean mIsBanOrUnBan;
    /**
     * The picked user and the row index in chatListAdapter's list at the time of the tap; the
     * popup buttons and the ban dialog read the comment id back from that index.
     */
    private String mBanUserId;
    private int mBanPosition;
    /**
     * Requested orientation for the host from the Intent; the default 0 is
     * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
     */
    private int mLiveOrientation;
    /**
     * Built once on the first anchor-quit command and reused, so later quit commands only re-show
     * the same alert if it is not already showing.
     */
    public AlertView mAlertView;

    /**
     * Created in a field initializer on the main thread, so handleMessage, the timer and the
     * delayed keyboard call all run on the UI thread.
     */
    private Handler handler = new Handler(this);

    /**
     * Filled in step by setupViewPager: index 0 summary, 1 interaction, 2 document and, only for
     * the host or a running room's assistant, 3 viewers; code that touches the viewer tab first
     * checks for size 4.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    /**
     * Handle of the 600-second keep-alive started after the chat room join; disposed in onDestroy.
     */
    private Disposable mMsgDisposable;
    /**
     * Tracks whether the UI is in portrait; updated on each configuration change and read by the
     * orientation listener to decide when to release its lock.
     */
    boolean portrait = true;
    /**
     * Returns the room parsed in onCreate; it is null until then.
     */
    public Zoom getZoom() {
        return mZoom;
    }
    public ChatListAdapter getChatListAdapter() {
        return chatListAdapter;
    }

    /**
     * Needs mFlag and mZoom set before it runs, because setupViewPager reads both to decide
     * whether the viewer tab exists.
     */
    private void initSmallView() {
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        imgFaceSmall = (ImageView)findViewById(R.id.imgFaceSmall);
        tvNameSmall = (TextView)findViewById(R.id.NamTvSmall);
        tvCommomSmall = (TextView)findViewById(R.id.commTvSmall);
        rlsmallctl = (RelativeLayout) findViewById(R.id.rlsmallctl);
        ivShareSmall = (ImageView) findViewById(R.id.ivShareSmall);
        ivFull = (ImageView)findViewById(R.id.ivFull);
        ivShareSmall.setOnClickListener(this);
        ivFull.setOnClickListener(this);
    }

    /**
     * The order of addFragment calls fixes the tab indices that interactionBarShowOrHide,
     * onConfigurationChanged and handleMessage use as constants.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // 简介，互动，文档
        adapter.addFragment(new SummaryFragment(), getResources().getString(R.string.live_introduction));
        adapter.addFragment(new InteractionFragment(), getResources().getString(R.string.live_interactive));
        adapter.addFragment(new DocumentFragment(), getResources().getString(R.string.live_document));
        // only the host, or the assistant of a running live, gets the viewer list
        if (mFlag == LIVE_HOST || (mZoom.getStatus() == 1 && mUserId.equals(mZoom.getAssistantId()))) {
            adapter.addFragment(new LiveViewersFragment(), getResources().getString(R.string.viewer));
        }
        viewPager.setAdapter(adapter);
        // Opens on the interaction tab, the only tab where the like button and input bar are
        // shown.
        viewPager.setCurrentItem(1);
        // With at most four pages and a current index of 1, a limit of 3 keeps every page alive,
        // so calls on the instances in mFragmentList reach attached fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The viewer tab reloads its list each time it is selected.
                if(position == 3){
                    ((LiveViewersFragment)mFragmentList.get(3)).getData();
                }
                // Keeps the like and input bars in step with the tab: shown on index 1, hidden
                // elsewhere.
                interactionBarShowOrHide();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveshow);
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mResources = getResources();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Assumes LiveKit already has a logged-in user; the id is compared with the anchor and
        // assistant ids for every permission check.
        mUserId = LiveKit.getCurrentUser().getUserId();
        Log.i("mUserId",mUserId);
        width = dm.widthPixels;
        height = dm.heightPixels;
        // FLAG_KEEP_SCREEN_ON and the bright wake lock together keep the display on for the whole
        // session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
        // Read once here; initView uses it to tell liveManager which orientation to lay the player
        // out for.
        mCurrentOrientation = getResources().getConfiguration().orientation;
        String roomJson = getIntent().getStringExtra(KEY_TARGETID);
        mLiveOrientation = getIntent().getIntExtra(KEY_ORIENTATION,0);
        mFlag =getIntent().getIntExtra(KEY_FLAG,LIVE_VIEWER);
        // Everything after this reads mZoom, so the room JSON extra must be present and valid.
        mZoom = Zoom.formJson(roomJson);
        Log.i("roomJson",roomJson);
        mStatus = mZoom.getStatus();
        // The host streams from the push URL, keeps the orientation it was given and starts full
        // screen, so no small-screen layout is applied below.
        if(mFlag ==LIVE_HOST){
            String urlJson = getIntent().getStringExtra(KEY_URL);
            Url url = Url.fromJson(urlJson);
            mUrl = url.getUrl();
            setRequestedOrientation(mLiveOrientation);
            mIsFull = true;
        }else{
            // Viewers follow the sensor; status 2 plays the recording and status 1 the live play
            // URL.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            if(mZoom.getStatus()==2){
                mUrl =mZoom.getPlaybackURL();
            }else if(mZoom.getStatus()==1){
                mUrl = mZoom.getRtmpPlayURL();
            }
        }
        // Stored in a static field, so it is shared with any other code reading LiveInfo and is
        // overwritten by the next room opened.
        LiveInfo.roomId = mZoom.getZoom_id();
        // For example, zoom id 42 with tenant id t gives the room id 42@t.
        mTargetId = String.format("%s@%s",mZoom.getZoom_id(), LiveInfo.tenantId);

        mAudienceCount = mZoom.getAudience_count();
        mGiftCount = mZoom.getGift_count();
        mHeartCount = mZoom.getLike_count();
        // Messages posted to the handler cannot be handled until onCreate returns, as both run on
        // the main thread, so the views built below are ready before handleMessage first runs.
        LiveKit.addEventHandler(handler);
        // initView must come first: it builds liveManager, the gift views and the chat adapter
        // that the later calls use.
        initView();
        initBanPop();
        initBanSpeakDialog();
        initSmallView();
        // Joins the chat room; playback is started from the join callback, not here.
        startLiveShow();
        // Runs after startTimer has posted its first tick, so for the host the anchor name set
        // here is replaced by the elapsed time once the first tick runs.
        setFaceValue();
       /*主播进来的时候不显示小屏*/
        if(mFlag != LIVE_HOST  ){
            showSmallScreen();
        }
        // Both requests run in parallel with the join; their replies fill the chat list and the
        // gift images whenever they arrive.
        getHistoryComments();
        getGiftPhotos();
    }

    /**
     * Turns each stored comment into a TextMessage whose extra holds the comment id as text;
     * deleteComment and the ban popup later parse that extra back to an int.
     */
    private void getHistoryComments(){
        // Both arguments are passed as Integer.MAX_VALUE.
        ZoomOpt.instance.getHistoryComment(Integer.MAX_VALUE, Integer.MAX_VALUE, new BaseResultMulti<Comment>(this, Comment.class) {
            @Override
            public void onResult(List<Comment> data, String message, okhttp3.Call request, Response response) {
                super.onResult(data, message, request, response);
                for (Comment comment : data) {
                    TextMessage msg = TextMessage.obtain(comment.getText());
                    UserInfo userInfo = new UserInfo(comment.getUserId(), comment.getUserName(), null);
                    msg.setUserInfo(userInfo);
                    msg.setExtra(comment.getId() + "");
                    chatListAdapter.addMessage(msg);
                }
                // The adapter is notified once after the whole batch rather than once per row.
                chatListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * All three banner slots get the same gift image list, since any slot can show any gift.
     */
    private void getGiftPhotos(){
        GiftOpt.instance.getGiftPhoto(new BaseResultSingle<GiftData>(this, GiftData.class) {
            @Override
            public void onResult(GiftData data, String message, okhttp3.Call request, Response response) {
                super.onResult(data, message, request, response);
                firstGiftView.setGiftItems(data.getItem());
                secondGiftView.setGiftItems(data.getItem());
                thirdGiftView.setGiftItems(data.getItem());
            }
        });
    }

    /**
     * Called only from the danmaku prepared callback for a playback; each comment is placed at its
     * stored playTime in seconds, so it appears at that point of the recording.
     */
    private void getDanmukus() {
        ZoomOpt.instance.getDanmuComment(0,Integer.MAX_VALUE,new BaseResultMulti<Comment>(this, Comment.class) {
            @Override
            public void onResult(List<Comment> data, String message, okhttp3.Call request, Response response) {
                super.onResult(data, message, request, response);
                for (Comment comment : data) {
                    addDanmaku(true,comment.getText(),comment.getPlayTime());
                }
            }
        });
    }

    /**
     * liveTime starts at midnight of the default time zone, which DateFormat uses, so the first
     * tick shows "00:00:01" and the label counts elapsed time from there in any zone.
     */
    private void startTimer() {
        Calendar calendar= Calendar.getInstance();
        calendar.setTimeInMillis(0);
        calendar.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
        Date date=calendar.getTime();
        liveTime = date.getTime();
        // The first tick runs right after the current main-thread work; each tick then schedules
        // the next itself.
        handler.post(timerRunnable);
    }

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Scheduling before the update keeps the clock ticking even if the update throws;
            // onDestroy removes the pending tick.
            handler.postDelayed(timerRunnable,1000);
            long cureentLoop = System.currentTimeMillis();
            // Each tick adds one second before formatting, so after 3661 ticks the label reads
            // 01:01:01, and after 24 hours the HH field wraps back to 00.
            CharSequence sysTimeStr = DateFormat.format("HH:mm:ss",liveTime+=1000);
            tvName.setText(sysTimeStr);
        }
    };

    /**
     * Orientation at creation time only; later changes update portrait instead.
     */
    int mCurrentOrientation;
    /**
     * Copy of the room status taken in onCreate.
     */
    private int mStatus;

    /**
     * Runs when the activity receives the change itself instead of being recreated, so all view
     * state here must be adjusted by hand.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // liveManager re-lays out the player for the new orientation before the container height
        // changes below.
        if (liveManager != null){liveManager.switchScreen(newConfig);}
        if(mLiveRl !=null){
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Full screen keeps MATCH_PARENT; only the small player is resized, for example a
                // 1920-pixel-tall screen gives a 640-pixel player in portrait.
                if(!mIsFull){
                    ViewGroup.LayoutParams params = mLiveRl.getLayoutParams();
                    params.height = height / 3;
                    mLiveRl.setLayoutParams(params);
                }

                if(mDanmakuView!=null){
                    if (mDanmakuView.getConfig() != null){
                        // Tighter line spacing in portrait; landscape goes back to the 40 set in
                        // initDanmu.
                        mDanmakuView.getConfig().setDanmakuMargin(20);
                    }
                }

            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(!mIsFull) {
                    ViewGroup.LayoutParams params = mLiveRl.getLayoutParams();
                    // In landscape the small player is a fixed 100 dp band instead of a third of
                    // the height.
                    params.height = DensityUtil.dip2px(this, 100);
                    mLiveRl.setLayoutParams(params);
                }

                if(mDanmakuView!=null) {
                    if (mDanmakuView.getConfig() != null){
                        mDanmakuView.getConfig().setDanmakuMargin(40);
                    }
                }
            }
            // Rotation can reset bar visibility, so it is re-applied from the current tab.
            interactionBarShowOrHide();
            // Index 2 is always the document tab, added in every case, so the cast holds; it
            // rescales its content only while visible.
            if(viewPager.getCurrentItem() == 2 && mFragmentList.get(2)!=null){
                ((DocumentFragment)mFragmentList.get(2)).zoomPortraitAndLandscape(newConfig.orientation);
            }
        }
    }

    /**
     * 初始化数据，主播名称，观众人数，礼物数量，住播头像
     */
    private void setFaceValue() {
        String anchor_portrait = mZoom.getAnchor_portrait();
        // A null or blank portrait URL leaves the layout's default image; a failed load shows the
        // placeholder.
        if (anchor_portrait != null &&
                anchor_portrait.trim().length() != 0){
            Picasso.with(this)
                    .load(anchor_portrait)
                    .fit()
                    .placeholder(R.mipmap.ic_headpic)
                    .error(R.mipmap.ic_headpic)
                    .into(imgFace);
        }
        tvName.setText(mZoom.getAnchor_name());
        // The pre-increment counts the current user, so a room reporting 10 viewers shows 11.
        updateAudienceView(++mAudienceCount);
        updateGiftView();
        updateHeartView();
    }

    private void updateAudienceView(long usercount){
        String txt = usercount + getResources().getString(R.string.live_watch_peple);
        tvCommom.setText(txt);
    }

    private void updateGiftView(){
        tvGift.setText(mGiftCount+"");
    }

    /**
     * With zero likes only the plain heart icon shows; otherwise the counter replaces it.
     */
    private void updateHeartView(){
        if(mHeartCount>0){
            ivLove.setVisibility(View.GONE);
            llLove.setVisibility(View.VISIBLE);
            String text = mHeartCount+"";
            // Counts above 9999 are shown in units of ten thousand with integer division, so 12345
            // becomes 1 followed by the unit string, while 9999 is shown as is.
            if(mHeartCount>9999){
                text =String.format("%d"+getResources().getString(R.string.live_ten_thousand), mHeartCount/10000);
            }
            tvHeartCount.setText(text);
        }else{
            ivLove.setVisibility(View.VISIBLE);
            llLove.setVisibility(View.GONE);
        }
    }


    private void initView() {
        // Runs first so mDanmakuView and mContext exist before any message can call addDanmaku.
        initDanmu();
        background = (ViewGroup) findViewById(R.id.background);
        chatListView = (ChatListView) findViewById(R.id.chat_listview);
        heartLayout = (HeartLayout) findViewById(R.id.heart_layout);
        surfaceView = (FrameLayout) findViewById(R.id.player_surface);
        mLiveRl = (RelativeLayout) findViewById(R.id.live_rl);
        btnClose = (Button) findViewById(R.id.close_btn);
        btnSwitchCamera = (Button) findViewById(R.id.camera_switch_btn);
        ivDanmu = (ImageView) findViewById(R.id.ivDanmu);
        ivDanmu.setSelected(false);
        ivGiftMsg = (ImageView) findViewById(R.id.ivGiftMsg);
        ivGiftMsg.setSelected(false);
        rlpic = (RelativeLayout) findViewById(R.id.rlpic);
        imgFace = (ImageView) findViewById(R.id.imgFace);
        tvName = (TextView) findViewById(R.id.NamTv);
        tvCommom = (TextView) findViewById(R.id.commTv);
        rlgift = (LinearLayout) findViewById(R.id.rlgift);
        tvGift = (TextView)findViewById(R.id.tvtopgift);
        mAllGiftViewLl = (LinearLayout)findViewById(R.id.all_giftview_ll);
        firstGiftView = (GiftItemView) findViewById(R.id.first_gift_view);
        secondGiftView = (GiftItemView) findViewById(R.id.second_gift_view);
        thirdGiftView = (GiftItemView) findViewById(R.id.third_gift_view);
        // List order decides which free banner slot a new gift takes: first, then second, then
        // third.
        mGiftItemViews.add(firstGiftView);
        mGiftItemViews.add(secondGiftView);
        mGiftItemViews.add(thirdGiftView);
        ivChat = (ImageView) findViewById(R.id.ivChat);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivLove = (ImageView) findViewById(R.id.ivLove);
        ivSmall = (ImageView) findViewById(R.id.ivSmall);
        // mIsFull is true here only for the host, so only the host starts with the shrink icon.
        if (mIsFull) {
            ivSmall.setImageResource(R.mipmap.ico_livebegin_actualsize);
        } else {
            ivSmall.setImageResource(R.mipmap.ico_livedetails_fullscreen);
        }
        ivGift = (ImageView) findViewById(R.id.ivGiftM);
        llLove = (LinearLayout) findViewById(R.id.llLove);
        tvHeartCount = (TextView) findViewById(R.id.tvHeartCount);
        llInputParent = (LinearLayout) findViewById(R.id.llinputparent);
        llOptParent = (LinearLayout) findViewById(R.id.lloptparent);
        etInput = (EditText) findViewById(R.id.etInput);
        sendInput = (TextView) findViewById(R.id.sendInput);
        // The gift panel is declared in the layout; giftString later reads its gift list to turn
        // ids into names.
        giftPanel = (GiftFragment) getSupportFragmentManager().findFragmentById(R.id.giftbar);
        flFragment =(RelativeLayout) findViewById(R.id.flfragment);
        // Tapping the dimmed area around the gift panel closes it.
        flFragment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flFragment.setVisibility(View.GONE);
            }
        });
        // The JSON with userName and giftId travels with the gift, so each receiver rebuilds the
        // display text from its own resources in giftString rather than using the sender's text.
        giftPanel.setSendGiftCallback(new GiftFragment.SendGiftCallback() {
            @Override
            public void success(GiftItem item) {
                if(item!=null){
                    try{
                        JSONObject jsonObject =new JSONObject();
                        jsonObject.put("userName", LiveKit.getCurrentUser().getName());
                        jsonObject.put("giftId", item.getId());
                        Log.i(TAG, "success: "+jsonObject.toString());
                        GiftMessage msg = new GiftMessage("gift",
                                getResources().getString(R.string.live_send_for_host,LiveKit.getCurrentUser().getName(),item.getName()),
                                item.getId(), LiveKit.getCurrentUser().getName(), jsonObject.toString());
                        LiveKit.sendMessage(msg);
                    }catch (Exception e){

                    }
                }
            }
        });
        ivChat.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivLove.setOnClickListener(this);
        ivSmall.setOnClickListener(this);
        ivGift.setOnClickListener(this);
        llLove.setOnClickListener(this);
        ivDanmu.setOnClickListener(this);
        ivGiftMsg.setOnClickListener(this);
        sendInput.setOnClickListener(this);
        chatListAdapter = new ChatListAdapter();
        chatListView.setAdapter(chatListAdapter);

        // Every row tap goes to banSpeak, which returns at once for users who are neither anchor
        // nor assistant.
        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                banSpeak(position);
            }
        });

        background.setOnClickListener(this);

        btnClose.setOnClickListener(this);
        btnSwitchCamera.setOnClickListener(this);

        // Seeds portrait from the real display rotation, since no configuration change has arrived
        // yet.
        portrait = getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Angles within 30 degrees of 0 or 180 count as upright, 90 to 120 and 240 to 300 as
        // sideways; when the device reaches the pose matching the current UI, the lock is released
        // to SENSOR and the listener turns itself off. For example, portrait UI at 15 degrees
        // requests SENSOR.
        orientationEventListener = new OrientationEventListener(LiveShowActivity.this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (((orientation >= 0) && (orientation <= 30)) || (orientation >= 330) || ((orientation >= 150) && (orientation <= 210))) {
                    if (portrait) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationEventListener.disable();
                    }
                } else if (((orientation >= 90) && (orientation <= 120)) || ((orientation >= 240) && (orientation <= 300))) {
                    if (!portrait) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationEventListener.disable();
                    }
                }
            }
        };

        // For the host, the selected danmaku button means danmaku is hidden, matching the hide
        // call in the prepared callback.
        if(mFlag==LIVE_HOST){
            ivGift.setVisibility(View.GONE);
            startTimer();
            ivDanmu.setSelected(true);
        }else{
            btnSwitchCamera.setVisibility(View.GONE);
        }

        /*自己不能打赏给自己*/
        if(mZoom.getAnchor_id().equals(LiveKit.getCurrentUser().getUserId())){
            ivGift.setVisibility(View.GONE);
        }

        softKeyboardListnenr();
        // The builder picks the manager type from the role flag; the data source set here is set
        // again in playShow before start.
        liveManager = new LiveManager.Builder(this).build(mFlag)
                .setDataSource(mUrl);
        if(mFlag==LIVE_HOST){
            liveManager.setCameraFacingId(mFacingId);
        }
        liveManager.setFullListen(this);
        // Only a running live passes 1; playbacks and any other status pass 0.
        int status = 0;
        if(mZoom.getStatus()==1){
            status = 1;
        }
        int orientation = LiveManager.Orientation_PORT;
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = LiveManager.Orientation_LAND;
        }
        liveManager.createView(surfaceView,status,orientation);
        // Static reference to this screen for other code, cleared in onDestroy.
        LiveInfo.activity = this;
    }

    private void startLiveShow() {
        joinChatRoom(mTargetId);
    }

    /**
     * Maps the display rotation to an ActivityInfo constant, using the current width and height to
     * tell a portrait-natural device from a landscape-natural one; a phone turned to ROTATION_90
     * with width greater than height gives LANDSCAPE, while a tablet at ROTATION_0 that is wider
     * than tall takes the second branch and also gives LANDSCAPE.
     */
    public int getScreenOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // if the device's natural orientation is landscape or if the device
            // is square:
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    /**
     * On success it shows the announcement locally, lets a viewer announce arrival, stamps
     * joinAtTime, sends USER_JOIN, then starts playback, fetches this user's silence state and
     * starts the keep-alive; on failure none of these run, so the player stays stopped.
     */
    private void joinChatRoom(String roomId) {
        // The second argument is 0 here and -1 in reJoinChatRoom.
        LiveKit.joinChatRoom(roomId, 0, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                AnnouncementMessage msg = new AnnouncementMessage("anno", mResources.getString(R.string.live_announcement));
                chatListAdapter.addMessage(msg);
                if(mFlag==LIVE_VIEWER) {
                    InformationNotificationMessage content =InformationNotificationMessage.obtain(LiveKit.getCurrentUser().getName() + getResources().getString(R.string.live_comeing));
                    LiveKit.sendMessage(content);
                }
                // Stamped before USER_JOIN is sent, so this user's own join command is not
                // filtered out by the sent-time check in handleMessage.
                joinAtTime = System.currentTimeMillis();
                CommandMessage command = CommandMessage.obtain(USER_JOIN, LiveKit.getCurrentUser().getUserId());

                LiveKit.sendMessage(command);
                playShow(mUrl);
                getCanSpeak();
                sendKeepLiveMsg();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e(TAG, "聊天室加入失败! errorCode = " + errorCode);
                Toast.makeText(LiveShowActivity.this, getResources().getString(R.string.live_join_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (liveManager != null) {
            liveManager.pause();
        }
        // Danmaku is only paused once prepared; before that there is nothing running.
        if(mDanmakuView!=null&&mDanmakuView.isPrepared()){
           mDanmakuView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (liveManager != null) {
            liveManager.resume();
        }
        // Re-acquiring a non-counted lock that is already held has no extra effect, and it
        // restores the lock if it was lost.
        if (wakeLock != null)wakeLock.acquire();
        // Skips the resume when the media controller paused the playback, so danmaku stays in step
        // with the paused video.
        if(!mIsControllerPause&&mDanmakuView!=null&&mDanmakuView.isPrepared()&&mDanmakuView.isPaused()){
           mDanmakuView.resume();
        }
    }

    private void playShow(String liveUrl) {
        liveManager.setDataSource(liveUrl);
        // A start failure is only logged; the room stays joined with no video.
        try {
            liveManager.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A zero start time means the room has not been published yet, so the current local time
        // is stored as a number whose digits are year, month, day, hour, minute and second;
        // getPlayTime later subtracts it from the current time. Only the local mZoom copy changes.
        if (mZoom.getPublish_start_time() == 0){
            //首次开启直播
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            long time = Long.parseLong(df.format(new Date()));
            Log.i("publishstarttime",time+"");
            mZoom.setPublish_start_time(time);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the input bar; only a back press with the bar closed leaves
        // the room.
        if (llInputParent.getVisibility() == View.VISIBLE) {
            llOptParent.setVisibility(View.VISIBLE);
            llInputParent.setVisibility(View.GONE);
            hideKeyboard();
        } else {
            finishAction();
        }
        // For the host finishAction only shows a dialog, so isFinishing is false and the danmaku
        // view is kept; onDestroy releases it later.
        if(isFinishing()&&mDanmakuView!=null){
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the background closes an open input bar and keyboard.
        if (v.equals(background)) {
            if (llInputParent.getVisibility() == View.VISIBLE) {
                llOptParent.setVisibility(View.VISIBLE);
                llInputParent.setVisibility(View.GONE);
                hideKeyboard();
            }
        } else if (v.equals(ivChat)) {
            // mIsBanSpeak comes from getCanSpeak and from user.silence commands addressed to this
            // user.
            if(mIsBanSpeak){
                Toast.makeText(this, getResources().getString(R.string.you_has_ban_speak), Toast.LENGTH_SHORT).show();
            }else {
                CustomMediaController controller = liveManager.getController();
                // The player controller is hidden so it does not cover the input bar.
                if (controller != null && liveManager.getController().isShowing()) {
                    controller.hide();
                }
                showChat();
            }
        } else if (v.equals(sendInput)) {
            sendText();
        } else if (v.equals(ivGift)) {
            flFragment.setVisibility(View.VISIBLE);
        } else if (v.equals(ivLove) || v.equals(llLove)) {
            // A like is sent as a GiftMessage of type like with gift id -1; receivers count it as
            // a heart, not a gift.
            GiftMessage msg = new GiftMessage("like",
                    String.format(getResources().getString(R.string.live_trump_for_host),LiveKit.getCurrentUser().getName()), -1);
            LiveKit.sendMessage(msg);
            ZoomOpt.instance.sendLike(new BaseResultSingle<>(LiveShowActivity.this,Object.class));
        } else if (v.equals(btnClose)) {
            finishAction();
        } else if (v.equals(btnSwitchCamera)) {
            liveManager.switchCamera();
        } else if (v.equals(ivSmall)) {
            // The button toggles between modes; ivFull below only enlarges.
            if(mIsFull){
                showSmallScreen();
            }else{
                showFullScreen();
            }
        }else if(v.equals(ivFull)){
            showFullScreen();
        }else if (v.equals(ivShare)||v.equals(ivShareSmall)) {
            shareAction();
        }else if (v.equals(ivDanmu)) { // 开启和关闭弹幕
            // Does nothing until the view is prepared; selected means hidden, and the toast names
            // the state after the toggle.
            if(mDanmakuView!=null&&mDanmakuView.isPrepared()){
                if(ivDanmu.isSelected()){
                    ivDanmu.setSelected(false);
                    mDanmakuView.show();
                }else{
                    ivDanmu.setSelected(true);
                    mDanmakuView.hide();
                }
                Toast.makeText(this,ivDanmu.isSelected()?getResources().getString(R.string.danmu_close):getResources().getString(R.string.danmu_open),Toast.LENGTH_SHORT).show();
            }
        }else if(v.equals(ivGiftMsg)){
            // Selecting hides the gift banners and drops all waiting gifts; while selected,
            // handleMessage no longer feeds new gifts to the banners.
            if(!ivGiftMsg.isSelected()){
                ivGiftMsg.setSelected(true);
                mAllGiftViewLl.setVisibility(View.INVISIBLE);
                mGiftMessages.clear();
            }else{
                ivGiftMsg.setSelected(false);
                mAllGiftViewLl.setVisibility(View.VISIBLE);;
            }
            Toast.makeText(this,ivGiftMsg.isSelected()?getResources().getString(R.string.gift_close):getResources().getString(R.string.gift_open),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Set by rongCloudQuit; the keep-alive stops sending once it is true.
     */
    private boolean mIsQuit = false;

    /**
     * Same exit as finishAction but without the host's confirmation dialog.
     */
    public void finishActionOpt(){
        if(mFlag == LIVE_HOST){
            finishPublish();
        }else{
            // A viewer announces USER_QUIT before leaving the room, so others can decrement and,
            // if this is the anchor id, react.
            CommandMessage quit = CommandMessage.obtain(USER_QUIT, LiveKit.getCurrentUser().getUserId());

            LiveKit.sendMessage(quit);
            rongCloudQuit();

            ZoomOpt.instance.stopPlay(new BaseResultSingle<>(LiveShowActivity.this, Object.class));
            // finish() does not wait for the stopPlay request to return.
            finish();
        }
    }

    /**
     * The host must confirm ending the live; the negative button only dismisses the dialog.
     */
    public void finishAction(){
        if(mFlag == LIVE_HOST){
            new android.app.AlertDialog.Builder(this).setMessage(getResources().getString(R.string.live_are_you_end_of_live))
                            .setPositiveButton(getResources().getString(R.string.live_end_of), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finishPublish();
                                }
                            }).setNegativeButton(getResources().getString(R.string.live_to_step), null).show();
        }else{
            CommandMessage quit = CommandMessage.obtain(USER_QUIT, LiveKit.getCurrentUser().getUserId());

            LiveKit.sendMessage(quit);
            rongCloudQuit();

            ZoomOpt.instance.stopPlay(new BaseResultSingle<>(LiveShowActivity.this, Object.class));
            finish();
        }
    }

    /**
     * Sends the quit command, leaves the chat room and asks the server to stop publishing; the
     * stop broadcast goes out only when that request returns, which can be after finish() has run.
     */
    public void finishPublish() {
        CommandMessage quit = CommandMessage.obtain(USER_QUIT, LiveKit.getCurrentUser().getUserId());
        LiveKit.sendMessage(quit);
        rongCloudQuit();
        ZoomOpt.instance.stopPublish(new BaseResultSingle(LiveShowActivity.this, Object.class){
            @Override
            public void onResult(Object data, String message, okhttp3.Call request, Response response) {
                super.onResult(data, message, request, response);
                sendFinishCast();
            }
        });
        finish();
    }

    /**
     * A local broadcast, so only receivers registered in this process see the stop action with the
     * room id.
     */
    public void sendFinishCast(){
        Intent intent = new Intent();
        intent.putExtra("action","ZXLLivePlugin:Stop");
        intent.putExtra("zoom_id",mZoom.getZoom_id());
        intent.setAction("ZXLLivePluginCast");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The sheet has a single option; only position 0 sends the share broadcast with the room id,
     * title and cover URL.
     */
    private void shareAction(){
        new AlertView(getResources().getString(R.string.live_share), null, getResources().getString(R.string.live_cancel),
                null, new String[]{getResources().getString(R.string.live_share_to_circle)},
                this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    Log.e(TAG, "shareAction" );
                    Intent intent = new Intent();
                    intent.putExtra("action","ZXLLivePlugin:Share");
                    intent.putExtra("share_to","post");
                    intent.putExtra("zoom_id",mZoom.getZoom_id());
                    intent.putExtra("title",mZoom.getTitle());
                    intent.putExtra("portrait_url",mZoom.getPortrait_url());
                    intent.setAction("ZXLLivePluginCast");
                    LocalBroadcastManager.getInstance(LiveShowActivity.this).sendBroadcast(intent);
                }
            }
        }).setCancelable(true).show();
    }

    /**
     * Shows every overlay regardless of the current tab and hides the small-screen control bar.
     */
    public void  showFullScreen(){
        mIsFull = true;
        heartLayout.setVisibility(View.VISIBLE);
        llOptParent.setVisibility(View.VISIBLE);
        ivLove.setVisibility(View.VISIBLE);
        llLove.setVisibility(View.VISIBLE);
        ivSmall.setVisibility(View.VISIBLE);
        ivSmall.setImageResource(R.mipmap.ico_livebegin_actualsize);
        ivShare.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = mLiveRl.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mLiveRl.setLayoutParams(params);

        rlpic.setVisibility(View.VISIBLE);
        rlgift.setVisibility(View.VISIBLE);
        rlsmallctl.setVisibility(View.GONE);
        chatListView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same height rule as onConfigurationChanged: 100 dp in landscape, a third of the
     * screen in portrait.
     */
    public void showSmallScreen(){
        mIsFull = false;
        ivSmall.setVisibility(View.VISIBLE);
        ivSmall.setImageResource(R.mipmap.ico_livedetails_fullscreen);
        interactionBarShowOrHide();
        ViewGroup.LayoutParams params = mLiveRl.getLayoutParams();
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            params.height = DensityUtil.dip2px(this, 100);
        }else{
            params.height = height / 3;
        }
        mLiveRl.setLayoutParams(params);

        if(mDanmakuView!=null){
        }

        // The chat list overlay is shown only in full screen.
        chatListView.setVisibility(View.GONE);
        rlpic.setVisibility(View.VISIBLE);
        rlgift.setVisibility(View.VISIBLE);
        rlsmallctl.setVisibility(View.VISIBLE);
    }


    /**
     * Index 1 is the interaction tab; on any other tab the like and input bars are hidden.
     */
    private void interactionBarShowOrHide(){
        if(viewPager.getCurrentItem() == 1){
            heartLayout.setVisibility(View.VISIBLE);
            llOptParent.setVisibility(View.VISIBLE);
            ivLove.setVisibility(View.VISIBLE);
            llLove.setVisibility(View.VISIBLE);
        }else{
            heartLayout.setVisibility(View.GONE);
            llOptParent.setVisibility(View.GONE);
            ivLove.setVisibility(View.GONE);
            llLove.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the action bar for the input bar and focuses the field before the delayed keyboard
     * request.
     */
    private void showChat() {
        llOptParent.setVisibility(View.GONE);
        llInputParent.setVisibility(View.VISIBLE);
        llInputParent.requestFocus();
        etInput.requestFocus();
        etInput.setFocusable(true);
        showKeyboard();
    }

    /**
     * Blank input only hides the keyboard; otherwise the field is cleared at once and the chat
     * message is sent only after the server stores the comment.
     */
    private void sendText() {
        if (etInput.getText().toString().trim().isEmpty()) {
            hideKeyboard();
        } else {
            final String contextText = etInput.getText().toString().trim();
            etInput.setText("");

            Log.i("playtime",getPlayTime()+"");
            // The play time in seconds goes with the comment so a playback can place it as danmaku
            // at that moment.
            ZoomOpt.instance.sendComment(contextText, getPlayTime(), new BaseResultSingle<Comment>(LiveShowActivity.this, Comment.class){
                @Override
                public void onSingle(Comment data, String message, okhttp3.Call request, Response response) {
                    super.onSingle(data, message, request, response);
                    // The reply body is parsed again to read the stored comment's message id,
                    // which becomes the TextMessage extra used for deletion by moderators.
                    Result<Comment> result = Result.fromJson(message, Comment.class);
                    TextMessage content = TextMessage.obtain(contextText);
                    content.setExtra(result.getData().getMsgId()+"");
                    LiveKit.sendMessage(content);
                }
            });

            hideKeyboard();
        }
    }

    /**
     * 显示软件盘
     */
    private void showKeyboard() {
        // The 200 ms delay lets the input bar become visible and focused before the keyboard is
        // asked for.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(etInput, InputMethodManager.SHOW_FORCED);
            }
        }, 200);

    }

    /**
     * 隐藏软件盘
     */
    public void  hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
    }


    /**
     * 软键盘弹起事件监听
     */
    private void softKeyboardListnenr(){
        // On keyboard hide the action bar is restored only on the interaction tab, and the input
        // bar is always closed; keyboard show needs no action.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
            }
            @Override
            public void keyBoardHide(int height) {
                if(viewPager.getCurrentItem() == 1){
                    llOptParent.setVisibility(View.VISIBLE);
                }else{
                    llOptParent.setVisibility(View.GONE);
                }
                llInputParent.setVisibility(View.GONE);
            }
        });
    }

    // refresh the audience count from the chat room members
    private void loadChatRoomInfo() {
        // The member count of the room replaces the locally adjusted audience count; it is reduced
        // by one when this user is the host or the room is live, so 8 members in a live room
        // report 7. On error the local count is kept.
        RongIMClient.getInstance().getChatRoomInfo(mTargetId, Integer.MAX_VALUE, ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC, new RongIMClient.ResultCallback<ChatRoomInfo>() {
            @Override
            public void onSuccess(ChatRoomInfo chatRoomInfo) {
                mAudienceCount = chatRoomInfo.getMemberInfo().size();
                Log.i("reloadviewsserver",mAudienceCount+"");
                if(mFlag == LIVE_HOST || mZoom.getStatus() ==1){
                    --mAudienceCount;
                }
                // The corrected count is also reported to the server.
                ZoomOpt.instance.updateOnline(mAudienceCount, new BaseResultSingle(LiveShowActivity.this, Object.class));
                updateAudienceView(mAudienceCount);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.CHATROOM, mTargetId);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Both received and own sent messages come through here, so this user's own chat lines
            // are added to the list the same way.
            case LiveKit.MESSAGE_ARRIVED:
            case LiveKit.MESSAGE_SENT:
                Log.i("keeplive1","keeplivehanlderMessage");
                final io.rong.imlib.model.Message message = (io.rong.imlib.model.Message) msg.obj;
                long sendTime = message.getSentTime();
                // A sent time of 0 is let through; any earlier than the join stamp is dropped.
                if (sendTime != 0 && sendTime < joinAtTime) {
                    return true;
                }
                MessageContent content = message.getContent();
                // Silence and warning commands are acted on only when sent by the anchor or
                // assistant and not seen before; others fall to the generic command branch below.
                if (content instanceof CommandMessage && !mHasDealCommandMsg.contains(message.getSentTime() + "")
                        && isSentByHostOrAssistant(message)) {
                    String name = ((CommandMessage) content).getName();
                    String data = ((CommandMessage) content).getData();
                    if (name.equals("user.silence")) {
                        Silence silence = Silence.fromJson(data);
                        // Only the targeted user gets the tip, but every client removes the linked
                        // comment.
                        if (mUserId.equals(silence.getUserId())) {
                            mIsBanSpeak = silence.getSilence() == BAN_SPEAK;
                            String tip;
                            if (mIsBanSpeak) {
                                tip = getResources().getString(R.string.you_has_ban_speak);
                            } else {
                                tip = getResources().getString(R.string.you_has_un_ban_speak);
                            }
                            showTip(tip, mIsBanSpeak ? getResources().getString(R.string.i_know_wrong) : getResources().getString(R.string.sure));
                        }
                        // An unban command carries -1 as comment id, so nothing is removed.
                        if (silence.getCommentId() > 0) {
                            deleteComment(silence.getCommentId());
                        }
                        mHasDealCommandMsg.add(message.getSentTime() + "");
                        if(mFragmentList.size()==4&& mFragmentList.get(3)!=null){
                            ((LiveViewersFragment)mFragmentList.get(3)).getData();
                        }
                        // Returning here skips the final notify; deleteComment notifies on its own
                        // when it removes a row.
                        return false;
                    } else if (name.equals("user.warning")) {
                        DeleteComment deleteComment = DeleteComment.fromJson(data);
                        // The warning tip goes to the comment's author, unless the command came
                        // from this user or the author is the anchor.
                        if (!replaceTenant(message.getSenderUserId()).equals(mUserId) && mUserId.equals(deleteComment.getUserId())&&!mUserId.equals(mZoom.getAnchor_id())) {
                            showTip(getResources().getString(R.string.alert_civilization_speak), getResources().getString(R.string.i_know_wrong));
                        }
                        if (deleteComment.getCommentId() > 0) {
                            deleteComment(deleteComment.getCommentId());
                        }
                        mHasDealCommandMsg.add(message.getSentTime() + "");
                        return false;
                    }
                }

                // Join, quit and keep commands, plus moderation commands not taken above, end
                // here; they update counts but are never added to the chat list.
                if (content instanceof CommandMessage) {
                    boolean dirth = false;
                    String name = ((CommandMessage) content).getName();
                    String data = ((CommandMessage) content).getData();
                    if (name.equals(USER_QUIT)) {
                        dirth = true;
                        // The local decrement is followed by loadChatRoomInfo, which replaces it
                        // with the room's member count.
                        --mAudienceCount;
                        if(mFragmentList.size()==4&& mFragmentList.get(3)!=null){
                            ((LiveViewersFragment)mFragmentList.get(3)).getData();
                        }
                        // When a viewer of a running live sees the anchor's id in a quit command,
                        // an alert offers to leave.
                        if(mFlag !=LIVE_HOST&&mZoom.getStatus()==1&&mZoom.getAnchor_id().equals(data)){/*主播已下播*/
                            if(mAlertView==null){
                                mAlertView = new AlertView(getResources().getString(R.string.thanks_for_support),
                                        getResources().getString(R.string.live_host_end_off_live),null,
                                        new String[]{getResources().getString(R.string.live_to_back)},null,
                                        this, AlertView.Style.Alert, new OnItemClickListener(){

                                    public void onItemClick(Object o,int position){
                                        finishAction();
                                    }
                                });
                            }
                            if(!mAlertView.isShowing()){
                                mAlertView.show();
                            }
                        }
                    } else if (name.equals(USER_JOIN)) {
                        ++mAudienceCount;
                        dirth = true;
                    }
                    if (dirth) {
                        loadChatRoomInfo();
                    }
                    break;
                } else if (content instanceof GiftMessage){
                    GiftMessage gift = (GiftMessage) content;
                    // Text is rebuilt from the attached JSON with this device's resources; a
                    // message without JSON keeps its own text.
                    if(gift.getContentJson() !=null){
                        ((GiftMessage) content).setContent(giftString(gift.getContentJson()));
                    }
                    if ("like".equals(gift.getType())) {
                        ++mHeartCount;
                        updateHeartView();
                        heartLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                // nextInt(255) yields 0 to 254, so each channel of the heart color
                                // is in that range.
                                int color = Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
                                heartLayout.addHeart(color);
                            }
                        });
                        // Likes only animate and count; they are not added to the chat list.
                        break;
                    } if ("gift".equals(gift.getType())) {
                        ++mGiftCount;
                        updateGiftView();
                        // A gift id of 0 is counted but not shown in a banner, and gifts never
                        // reach the chat list.
                        if(gift.getGiftId()==0){
                            return false;
                        }
                        if(!ivGiftMsg.isSelected()){
                            dealGiftMessage(gift);
                        }
                         return false;
                    }
                } else if (content instanceof InformationNotificationMessage){
                    // The sender's name is removed before looking for the arrival wording in each
                    // listed language, so a name containing those words does not match; a match is
                    // rewritten with this device's arrival string.
                    String coming = ((InformationNotificationMessage) content).getMessage()
                            .replace(content.getUserInfo().getName(),"");
                    if(coming.contains("来了")||coming.contains("Coming")||coming.contains("來了")){
                        ((InformationNotificationMessage) content).setMessage(content.getUserInfo().getName() + getResources().getString(R.string.live_comeing));
                    }
                    if(mFragmentList.size()==4&& mFragmentList.get(3)!=null){
                        ((LiveViewersFragment)mFragmentList.get(3)).getData();
                    }
                } else if(content instanceof TextMessage) {
                    // The sender id without the tenant suffix is stored on the message, so
                    // banSpeak later works with plain user ids.
                    content.getUserInfo().setUserId(replaceTenant(message.getSenderUserId()));
                    // Live chat also becomes danmaku at the current danmaku time.
                    addDanmaku(true,((TextMessage) content).getContent(),-1);
                }
                // Notifications, text and any other content types reach the chat list here.
                chatListAdapter.addMessage(content);
                break;
            case MESSAGE_GIFTVIEW_DEAL:
                // Runs after a banner frees up; this user's own waiting gift is taken first,
                // otherwise the oldest waiting gift.
                if(!ivGiftMsg.isSelected()&&!mGiftMessages.isEmpty()){
                    boolean isEqual = false;
                    for (GiftMessage giftMessage : mGiftMessages) {
                        if(giftMessage.getUserInfo().getUserId().equals(mUserId)){
                            isEqual=true;
                            GiftMessage myGiftMsg =giftMessage;
                            mGiftMessages.remove(myGiftMsg);
                            dealGiftMessage(myGiftMsg);

                            // Returning right after the removal ends the loop before the list is
                            // iterated again.
                            return false;
                        }
                    }
                    /*延迟队列中没有自己的礼物时，取队列的第一个*/
                    if(!isEqual){
                        GiftMessage firstGiftMsg =mGiftMessages.get(0);
                        mGiftMessages.remove(0);
                        dealGiftMessage(firstGiftMsg);
                    }
                }
                break;
            default:
                break;
        }
        // One notify covers the message just added by either case.
        chatListAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * Sender ids carry the tenant suffix, so it is stripped before comparing with the anchor and
     * assistant ids.
     */
    private boolean isSentByHostOrAssistant(io.rong.imlib.model.Message message) {
        String senderId = replaceTenant(message.getSenderUserId());
        return senderId.equals(mZoom.getAnchor_id()) || senderId.equals(mZoom.getAssistantId());
    }

    /**
     * For tenant t, u1@t becomes u1; null or empty input gives an empty string, and ids without
     * the suffix pass unchanged.
     */
    private String replaceTenant(String userId) {
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        } else if (!TextUtils.isEmpty(LiveInfo.tenantId) && userId.contains("@" + LiveInfo.tenantId)) {
            userId = userId.replace("@" + LiveInfo.tenantId, "");
        }
        return userId;
    }

    /**
     * Holds the gifts waiting for a free view; a gift on screen is no longer in it, so the
     * animation end always takes a waiting one.
     */
    private ArrayList<GiftMessage> mGiftMessages = new ArrayList<>();
    /**
     * Tries three steps in order: add to a matching banner, take a free banner, or take a banner
     * from someone else or wait in mGiftMessages.
     */
    private void dealGiftMessage(GiftMessage gift) {
        if (!isComboHit(gift)) {
            if (!isFreeView(gift)) {
                replaceOrWait(gift);
            }
        }
    }

    /**
     * A match needs the same display text and the same sender id, so the same gift from the same
     * user adds one to the banner already showing it.
     */
    private boolean isComboHit(GiftMessage gift){
        for (GiftItemView giftItemView : mGiftItemViews) {
            GiftMessage giftViewMessage = giftItemView.getGift();
            if (giftViewMessage == null)continue;
            UserInfo giftViewUserInfo = giftViewMessage.getUserInfo();
            UserInfo giftUserInfo = gift.getUserInfo();
            if (giftViewMessage != null &&
                    gift.getContent().equals(giftViewMessage.getContent()) &&
                    giftUserInfo.getUserId().equals(giftViewUserInfo.getUserId())) {
                giftItemView.addNum(1);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first banner not showing, in first, second, third order.
     */
    private boolean isFreeView(GiftMessage gift){
        for (GiftItemView giftItemView : mGiftItemViews) {
            if (!giftItemView.isShow()) {
                showGift(giftItemView, gift);
                return true;
            }
        }
        return false;
    }

    /**
     * Reached only when all three banners are busy; this user's own gift replaces the first banner
     * showing another user's gift, while any other gift is queued.
     */
    private void replaceOrWait(GiftMessage gift){
        for (GiftItemView giftItemView : mGiftItemViews) {
            GiftMessage giftViewMessage = giftItemView.getGift();
            UserInfo giftViewUserInfo = giftViewMessage.getUserInfo();
            UserInfo giftUserInfo = gift.getUserInfo();
            if(giftUserInfo.getUserId().equals(mUserId)){
                if(!mUserId.equals(giftViewUserInfo.getUserId())){
                    showGift(giftItemView, gift);
                    return ;
                }
            }
        }
        mGiftMessages.add(gift);
    }

    /**
     * Sets the gift, flies the banner in from its own width to the left over 400 ms with an
     * overshoot, and on animation end clears it and posts MESSAGE_GIFTVIEW_DEAL so the next
     * waiting gift can take it.
     */
    private void showGift(final GiftItemView giftitemView, final GiftMessage gift) {
        // A gift already waiting in the list only adds to the count of this banner instead of
        // being shown a second time.
        if (!mGiftMessages.contains(gift)) {
            giftitemView.setGift(gift);
            giftitemView.setOnAnimatorListener(new GiftItemView.OnAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(GiftMessage gift) {
                    mGiftMessages.remove(gift);
                    giftitemView.setGift(null);
                    //当动画结束时,告诉handler,让它处理礼物队列是否需要处理
                    Message message = new Message();
                    message.what = MESSAGE_GIFTVIEW_DEAL;
                    handler.sendMessage(message);
                }
            });
            ObjectAnimator animator = GiftItemView.createFlyFromLtoR(giftitemView, - giftitemView.getWidth(), 0, 400, new OvershootInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The banner is made visible at the start of the fly-in so it is not seen at
                    // its resting place first.
                    giftitemView.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        } else {
            giftitemView.addNum(1);
        }
    }

    /**
     * For {"userName":"user1","giftId":3} where the panel lists gift 3 as Rose, returns
     * live_send_for_host formatted with user1 and Rose; a missing field or bad JSON returns an
     * empty string, and an unknown id gives an empty gift name.
     */
    private String giftString(String content) {
        String contentString = "";
        String userName ="";
        int giftId =-1;
        try {
            JSONTokener jsonTokener = new JSONTokener(content);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

            if(jsonObject.has("userName")){
                userName = jsonObject.optString("userName");
            }
            if(jsonObject.has("giftId")){
                giftId =jsonObject.getInt("giftId");
            }
        } catch (JSONException e) {

        }
        if(!userName.equals("")&&giftId!=-1){
            String giftName="";
            List<GiftItem> listGift = giftPanel.getListGift();
            // The loop does not stop at a match, so the last gift with that id wins.
            for (int i=0;i<listGift.size();i++){
                if(listGift.get(i).getId()==giftId){
                    giftName = listGift.get(i).getName();
                }
            }
            contentString =getResources().getString(R.string.live_send_for_host,userName,giftName);
        }
        return contentString;
    }

    @Override
    protected void onDestroy() {
        // The handler is removed from LiveKit first so no chat event reaches views being torn
        // down.
        LiveKit.removeEventHandler(handler);
        // The host's timer reposts itself every second until it is removed.
        handler.removeCallbacks(timerRunnable);
        // Stops the player or publisher and frees its resources before the danmaku view is
        // released.
        liveManager.destroy();
        LiveInfo.activity = null;
        if(mDanmakuView!=null){
            mDanmakuView.release();
            mDanmakuView = null;
        }
        // Stops the danmaku poll and keep-alive so neither runs after the screen is gone.
        if(mDanmuDisposable!=null){mDanmuDisposable.dispose();}
        if (mMsgDisposable != null){mMsgDisposable.dispose();}
        if (wakeLock != null && wakeLock.isHeld()){wakeLock.release();}
        super.onDestroy();
    }

    /**
     * Sets mIsQuit before leaving so the keep-alive stops at once; the result of quitting is
     * ignored either way.
     */
    private void rongCloudQuit() {
        mIsQuit = true;
        LiveKit.quitChatRoom(new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }


    /**
     * A playTime of -1 places the item at the danmaku view's current time; otherwise it is
     * seconds, so 75 becomes 75000 ms. A null factory result or view means the item is dropped.
     */
    private void addDanmaku(boolean islive,String content,int playTime) {
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = content;
        danmaku.padding = 5;
        danmaku.priority = 0;  // 可能会被各种过滤器过滤并隐藏显示
        danmaku.isLive = islive; // 是否是直播弹幕
        if(playTime==-1){
            danmaku.setTime(mDanmakuView.getCurrentTime());
        }else{
            danmaku.setTime(playTime*1000);
        }
        danmaku.textSize = DensityUtil.sp2px(this,15);
        // Each item gets a random color and a fixed 15 sp text size.
        danmaku.textColor = ColorUtil.getRandomColorCode();
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * 初始化弹幕
     */
    private void initDanmu(){
        // If the layout has no danmaku view, the context is still built but no parser is made and
        // the poll is not started.
        mDanmakuView = (IDanmakuView) findViewById(R.id.chat_danmuview);
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        // Stroke style with width 3, no merging of duplicates, speed and text scaled by 1.2 and a
        // 40-pixel margin that onConfigurationChanged later switches to 20 in portrait.
        mContext = DanmakuContext.create();
        // 设置弹幕的最大显示行数
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f).setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair).setDanmakuMargin(40);
        if (mDanmakuView != null) {
            mParser = new BiliDanmukuParser();
            startDanmu();
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }


    /**
     * 开始播放
     */
    private void startDanmu(){
        // Polls every two seconds on the main thread, first tick after two seconds: an unprepared
        // view gets a callback and a prepare call, and once it is prepared the poll disposes
        // itself.
        Observable.interval(2, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mDanmuDisposable = d;
                }
                @Override
                public void onNext(Long aLong) {
                    // A null view makes the next tick build it again through initDanmu.
                    if(mDanmakuView==null){
                        initDanmu();
                    }else{
                        if(!mDanmakuView.isPrepared()){
                            mDanmakuView.setCallback(new DrawHandler.Callback() {
                                @Override
                                public void updateTimer(DanmakuTimer timer) {

                                }

                                @Override
                                public void drawingFinished() {

                                }

                                @Override
                                public void danmakuShown(BaseDanmaku danmaku) {

                                }

                                @Override
                                public void prepared() {
                                    Log.i("danmu", "加载出来");
                                    mDanmakuView.start();
                                    if(mZoom.getStatus()==2){
                                        getDanmukus();
                                    }
                                    if(mFlag==LIVE_HOST){
                                        mDanmakuView.hide();
                                    }

                                }
                            });
                            mDanmakuView.prepare(mParser, mContext);
                        }else{
                            mDanmuDisposable.dispose();
                        }
                    }
                }
                @Override
                public void onError(Throwable e) {

                }
                @Override
                public void onComplete() {
                }
            });
    }

    /**
     * 获得弹幕的时间
     * @return 当前播放的时间
     */
    public long getPlayTime() {
        // For a playback the player position in milliseconds becomes seconds; for a live it is the
        // time since the stored publish start, so a room published 90 seconds ago gives 90.
        long playTime;
        if(mZoom.getStatus()==2){
            playTime = ((LiveManager.PlayManager)liveManager).getPlayTime()/1000;
        }else{
            // Both times are written as year-to-second digit strings and converted by TimeUtil, so
            // the difference is in milliseconds before dividing by 1000.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            playTime = (TimeUtil.stringToTimestamp(Long.parseLong(df.format(new Date())) + "") -
                    TimeUtil.stringToTimestamp(mZoom.getPublish_start_time() + "")) / 1000;
        }
        return playTime;
    }

    @Override
    public void start() {
        // Only playbacks control danmaku from the player; a finished playback restarts danmaku
        // from the start, otherwise a paused one resumes.
        if(mZoom.getStatus()==2){
            mIsControllerPause = false;
            if(((LiveManager.PlayManager)liveManager).isFinish()){//播放完成之后重新播放
                if(mDanmakuView!=null&&mDanmakuView.isPrepared()){
                   mDanmakuView.start();
                }
            }else{
                if(mDanmakuView!=null&&mDanmakuView.isPrepared()&&mDanmakuView.isPaused()){
                   mDanmakuView.resume();
                }
            }

        }
    }

    @Override
    public void pause() {
        Log.i("mydanmupos","pause");
        // Records that the controller paused, so onResume keeps danmaku paused too.
        if(mZoom.getStatus()==2&&mDanmakuView!=null&&mDanmakuView.isPrepared()){
            mDanmakuView.pause();
            mIsControllerPause = true;
        }
    }

    @Override
    public void seekTo(int pos) {
        Log.i("mydanmupos",pos+"");
        // The player's position is passed straight through, so both sides must use the same time
        // unit.
        if(mZoom.getStatus()==2&&mDanmakuView!=null){
            mDanmakuView.seekTo((long)pos);
        }
    }

    /**
     * Builds the moderator popup once; banSpeak sets its text and button state for each picked row
     * before it is shown.
     */
    private void initBanPop() {
        mBanSpeakView = LayoutInflater.from(this).inflate(R.layout.pop_ban_speak,null);
        mBanSpeakPop = new PopupWindow(mBanSpeakView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBanBtn = (Button) mBanSpeakView.findViewById(R.id.ban_btn);
        mContentTv = (TextView) mBanSpeakView.findViewById(R.id.content_tv);
        mUserNameTv = (TextView) mBanSpeakView.findViewById(R.id.user_name_tv);
        mCloseTv = (TextView) mBanSpeakView.findViewById(R.id.close_tv);
        mDeleteAlertBtn = (Button) mBanSpeakView.findViewById(R.id.delete_alert_btn);
        mBanBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBanSpeakPop.dismiss();
                // An unsilenced user gets the confirm dialog; a silenced user is unsilenced at
                // once, then a user.silence command with comment id -1 tells clients to lift it
                // without removing any comment.
                if (!mIsBanOrUnBan) {
                    mBanSpeakDialog.show();
                } else {/*取消禁言*/
                    ZoomOpt.instance.banSpeak(mBanUserId, false,
                            new BaseResultSingle<User>(LiveShowActivity.this, User.class){
                                @Override
                                public void onResult(User data, String message, okhttp3.Call request, Response response) {
                                    super.onResult(data, message, request, response);
                                    CommandMessage command = CommandMessage.obtain(USER_SILENCE,
                                            Silence.toJson(new Silence(mBanUserId, UN_BAN_SPEAK, -1)));
                                    LiveKit.sendMessage(command);
                                    String banStr = getResources().getString(R.string.has_un_ban_speak);
                                    Toast toast = Toast.makeText(LiveShowActivity.this, banStr, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                }
                            });
                }
            }
        });

        mDeleteAlertBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment id is read back from the picked row's extra; a row without one only
                // closes the popup.
                String commentIdStr = ((TextMessage) chatListAdapter.getMsgList().get(mBanPosition)).getExtra();
                if (TextUtils.isEmpty(commentIdStr)) {
                    mBanSpeakPop.dismiss();
                    return;
                }
                final int commentId = Integer.parseInt(commentIdStr);
                ZoomOpt.instance.deleteComment(commentId, new BaseResultSingle(LiveShowActivity.this, Object.class) {
                    @Override
                    public void onResult(Object data, String message, okhttp3.Call request, Response response) {
                        super.onResult(data, message, request, response);
                        // After the server delete, a user.warning command tells other clients to
                        // remove the comment and warn its author, and the row is removed here too.
                        CommandMessage command = CommandMessage.obtain(USER_WARNING,
                                DeleteComment.toJson(new DeleteComment(mBanUserId, commentId)));
                        LiveKit.sendMessage(command);
                        deleteComment(commentId);
                        mBanSpeakPop.dismiss();
                    }
                });
            }
        });
        mCloseTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBanSpeakPop.dismiss();
            }
        });
        ColorDrawable dw = new ColorDrawable(0x50000000);
        mBanSpeakPop.setBackgroundDrawable(dw);
        // Outside touches and focus let a tap outside or back close the popup.
        mBanSpeakPop.setOutsideTouchable(true);
        mBanSpeakPop.setFocusable(true);
        mBanSpeakPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initBanSpeakDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_ban_speak, null);
        builder.setView(view);
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        view.findViewById(R.id.cancel_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBanSpeakDialog.dismiss();
            }
        });
        view.findViewById(R.id.sure_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Silences the user on the server, then removes the picked comment; if the picked
                // row has no comment id, the dialog closes and no user.silence command is sent.
                ZoomOpt.instance.banSpeak(mBanUserId, true,
                        new BaseResultSingle<User>(LiveShowActivity.this, User.class){
                    @Override
                    public void onResult(User data, String message, okhttp3.Call request, Response response) {
                        super.onResult(data, message, request, response);
                        String commentIdStr = ((TextMessage) chatListAdapter.getMsgList().get(mBanPosition)).getExtra();
                        if (TextUtils.isEmpty(commentIdStr)) {
                            mBanSpeakDialog.dismiss();
                            return;
                        }
                        final int commentId = Integer.parseInt(commentIdStr);
                        mBanSpeakDialog.dismiss();

                        ZoomOpt.instance.deleteComment(commentId, new BaseResultSingle(LiveShowActivity.this, Object.class) {
                            @Override
                            public void onResult(Object data, String message, okhttp3.Call request, Response response) {
                                super.onResult(data, message, request, response);
                                // The command carries the removed comment id, so every client
                                // drops that row and the silenced user gets the tip.
                                CommandMessage command = CommandMessage.obtain(USER_SILENCE,
                                        Silence.toJson(new Silence(mBanUserId, BAN_SPEAK, commentId)));
                                LiveKit.sendMessage(command);
                                deleteComment(commentId);
                                String banStr = getResources().getString(R.string.has_ban_speak);
                                Toast toast = Toast.makeText(LiveShowActivity.this, banStr, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                            }
                        });
                    }
                });
            }
        });

        mBanSpeakDialog = builder.create();
    }

    public void banSpeak(int position) {
        //是否能够禁言操作只有主播和助理有权限
        if (!isCanBanSpeakUser()) return;
        // Only text rows can be moderated; announcements, notices and other entries are ignored.
        if (!(chatListAdapter.getMsgList().get(position) instanceof TextMessage)) {
            return;
        }
        TextMessage content = (TextMessage) chatListAdapter.getMsgList().get(position);
        String chooseUserId = chatListAdapter.getMsgList().get(position).getUserInfo().getUserId();
        mBanUserId = chooseUserId;
        mBanPosition = position;
        mBanSpeakPop.showAtLocation((View) findViewById(R.id.background), Gravity.BOTTOM, 0, 0);
        mContentTv.setText(content.getContent());

        // Moderators cannot ban themselves, the anchor cannot ban the assistant and the assistant
        // cannot ban the anchor; in those cases the ban button is greyed and not clickable, and
        // only deletion is offered.
        if(mUserId.equals(mZoom.getAnchor_id()) && mUserId.equals(chooseUserId)){
            mBanBtn.setClickable(false);
            mBanBtn.setTextColor(mResources.getColor(R.color.font_red_low));
            mDeleteAlertBtn.setText(getResources().getString(R.string.delete));
        }else if(mUserId.equals(mZoom.getAssistantId()) && mUserId.equals(chooseUserId)){
            mBanBtn.setClickable(false);
            mBanBtn.setTextColor(mResources.getColor(R.color.font_red_low));
            mDeleteAlertBtn.setText(getResources().getString(R.string.delete));
        }
        else if(mUserId.equals(mZoom.getAnchor_id()) && chooseUserId.equals(mZoom.getAssistantId())){
            mBanBtn.setClickable(false);
            mBanBtn.setTextColor(mResources.getColor(R.color.font_red_low));
        }
        else if(mUserId.equals(mZoom.getAssistantId()) && chooseUserId.equals(mZoom.getAnchor_id())){
            mBanBtn.setClickable(false);
            mBanBtn.setTextColor(mResources.getColor(R.color.font_red_low));
            mDeleteAlertBtn.setText(getResources().getString(R.string.delete));
        } else{
            // Any other user can be banned and gets the delete-and-warn action.
            mBanBtn.setClickable(true);
            mBanBtn.setTextColor(mResources.getColor(R.color.font_white));
            mDeleteAlertBtn.setText(getResources().getString(R.string.delete_and_alert));
        }

        // The popup is shown before the reply; the name and the ban or unban label fill in when
        // the user record arrives.
        ZoomOpt.instance.getUser(mBanUserId,
                new BaseResultSingle<User>(LiveShowActivity.this, User.class) {

                    @Override
                    public void onSingle(User data, String message, okhttp3.Call request, Response response) {
                        super.onSingle(data, message, request, response);
                        User user = data;
                        mUserNameTv.setText(user.getUserName());
                        mIsBanOrUnBan = user.getSilence();
                        mBanBtn.setText(mIsBanOrUnBan ? getResources().getString(R.string.un_ban_speak) : getResources().getString(R.string.ban_speak));
                    }
                });
    }

    /**
     * Called after the chat room join; the result gates the chat button in onClick.
     */
    public void getCanSpeak() {
        ZoomOpt.instance.getCanSpeak(mUserId,
                new BaseResultSingle<User>(LiveShowActivity.this, User.class) {
                    @Override
                    public void onSingle(User data, String message, okhttp3.Call request, Response response) {
                        super.onSingle(data, message, request, response);
                        mIsBanSpeak = data.getSilence();
                    }
                });
    }

    private boolean mIsBanSpeak = false;

    /**
     * Removes the first text row whose extra parses to commentId; extras are expected to be
     * numeric, since Integer.parseInt throws on any other text.
     */
    private void deleteComment(int commentId) {
        ArrayList<MessageContent> messages = chatListAdapter.getMsgList();
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            MessageContent message = messages.get(i);
            if (message instanceof TextMessage) {
                String commentIdStr = ((TextMessage) message).getExtra();
                if (!TextUtils.isEmpty(commentIdStr) && Integer.parseInt(commentIdStr) == commentId) {
                    messages.remove(message);
                    chatListAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Serves the fragments already created in mFragmentList rather than creating new ones, so the
     * outer lists and the pager always show the same instances.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager manager){
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title){
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Current tab index, 0 to 3.
     */
    public int getCurrentItem(){
        return viewPager.getCurrentItem();
    }

    /**
     * Called by the media controller's full-screen button; mIsFull is set here and again inside
     * the chosen method.
     */
    @Override
    public void setOnClickIsFullScreen(boolean isFull) {
        mIsFull =isFull;
        if(isFull){
            showFullScreen();
        }else{
            showSmallScreen();
        }
    }

    /**
     * Moderation rights belong only to the anchor and the assistant of this room.
     */
    private boolean isCanBanSpeakUser() {
        return mUserId.equals(mZoom.getAnchor_id()) || mUserId.equals(mZoom.getAssistantId());
    }

    private void showTip(String tip, String positiveText) {
        // Skips the dialog while the screen is finishing, when showing it could fail.
        if (LiveShowActivity.this != null && !LiveShowActivity.this.isFinishing()) {
            new AlertDialog.Builder(LiveShowActivity.this).
                    setCancelable(true).
                    setMessage(tip).
                    setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private void sendKeepLiveMsg(){
        // Every 600 seconds, first after 600, this sends USER_KEEP and rejoins the room; ticks
        // after the quit or while finishing send nothing, and the stream runs until onDestroy
        // disposes it.
        Observable.interval(600, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mMsgDisposable = d;
                    }
                    @Override
                    public void onNext(Long aLong) {
                        if (LiveShowActivity.this == null || LiveShowActivity.this.isFinishing() || mIsQuit){return;}
                        CommandMessage keep = CommandMessage.obtain(USER_KEEP, LiveKit.getCurrentUser().getUserId());
                        LiveKit.sendMessage(keep);
                        reJoinChatRoom();

                    }
                    @Override
                    public void onError(Throwable e) {
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void reJoinChatRoom() {
        // Rejoins the same room id; only a failure is reported to the user.
        LiveKit.joinChatRoom(mTargetId, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Log.i("rejoinchatroom","reJoinChatRoom");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(LiveShowActivity.this, getResources().getString(R.string.live_join_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
