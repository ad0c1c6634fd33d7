// Stand-in for the streaming SDK's StreamingEnv (com.qiniu.pili.droid.streaming): records the app context.
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingEnv {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
