package io.rong.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import io.rong.app.activity.MainActivity;
import io.rong.app.database.UserInfos;
import io.rong.app.message.DeContactNotificationMessageProvider;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;

public class RongCloudManager {

    /**
     * Sets up the IM SDK first, then the event and client contexts, in that order; the input
     * providers below are built only after init.
     */
    public static void start(Context context) {
        RongIM.init(context);
        Log.i("RongCloudEvent", "Will Init");
        RongCloudEvent.init(context);
        Log.i("RongClientContext", "Will Init");
        RongClientContext.init(context);

        InputProvider.ExtendProvider[] providers = new InputProvider.ExtendProvider[] {
                new ImageInputProvider(RongContext.getInstance()),
                new CameraInputProvider(RongContext.getInstance()),
                new LocationInputProvider(RongContext.getInstance()) };

        // Private conversations get image, camera and location input buttons.
        RongIM.resetInputExtensionProvider(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, providers);
        
        // A failed template registration is only printed, so the rest of startup still runs.
        try {
			RongIM.registerMessageTemplate(new DeContactNotificationMessageProvider());
		} catch (Exception e) {
			e.printStackTrace();
		}

        // Replaces the process-wide handler for uncaught exceptions on every thread.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(context));
    }

    /**
     * Calls back at once when already connected. Otherwise it starts the SDK if needed, subscribes
     * for the outcome and reconnects.
     */
    public static void checkInitialize(final Context context,final Callback callback) {
        RongClientContext.ConnecteState state = RongClientContext.getInstance().state();
        if ( state == RongClientContext.ConnecteState.success) {
            callback.success();
        } else {
            if (RongIM.getInstance()==null) {
                start(context.getApplicationContext());
            }
            RongClientContext.getInstance().subscribe(new RongClientContext.Subscriber(){
                @Override
                public void onSuccess() {
                    if (callback!=null) {
                        callback.success();
                    }
                }

                @Override
                public void onError(Exception exp) {
                    if (callback!=null) {
                        callback.error(exp);
                    }
                }});
            // No second connect is started while one is in progress; the subscriber still gets
            // that attempt's result.
            if (state !=RongClientContext.ConnecteState.connecting) {
                RongClientContext.getInstance().reConnect();
            }
        }
    }

    private static void doStartHomeActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context,MainActivity.class);
        context.startActivity(intent);
    }

    public static void startHomeActivity(final Context context) {
        checkInitialize(context, new Callback() {
            @Override
            public void success() {
                doStartHomeActivity(context);
            }
            @Override
            public void error(Exception exp) {
                if (exp instanceof RongClientContext.RongIMException) {//忽略连接失败的状况。
                    doStartHomeActivity(context);
                } else {
                    showException(context, exp);
                }
            }
        });
    }

    public static void chatTo(final Context context, final String userId, final String userName) {
        checkInitialize(context, new Callback() {
            @Override
            public void success() {
                String sName = userName;
                // With no name given, the locally stored username is used; if no user is found,
                // the name stays as passed.
                if (null==userName || userName.length() == 0) {
                    UserInfos target = RongClientContext.getInstance().getUserInfoById(userId);
                    if (target!=null) {
                        sName=target.getUsername();
                    }
                }
                RongIM.getInstance().startConversation(context, io.rong.imlib.model.Conversation.ConversationType.PRIVATE, userId, sName);
            }
            @Override
            public void error(Exception exp) {
                showException(context, exp);
            }
        });
    }

    public static void logout() {
        RongClientContext.getInstance().logout();
    }

    public interface Callback {
        void success();
        void error(Exception exp);
    }

    public static void showException(Context context, Exception exp) {
        Toast.makeText(context, exp.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns null when no running process matches this pid.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
