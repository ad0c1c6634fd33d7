package com.bridario.exedev.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives WeChat's sign-in and pay callback intents. Nothing in the app sends WeChat a request,
 * so there is no answer to hand on: the screen closes at once.
 */
public class EntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
