package io.rong.app;

import android.app.Application;

/**
 * Starts the IM module in the app's main process only (the chat SDK may run others), so
 * RongClientContext has its context before IMPlugin's first call.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        if (getPackageName().equals(RongCloudManager.getCurProcessName(this))) {
            RongCloudManager.start(this);
        }
    }
}
