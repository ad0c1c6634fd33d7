/*
 * Chooses the start page at launch. If a deploy uuid is stored in private shared preferences, it
 * loads index.html from the app-private directory named by that uuid. Otherwise it loads Cordova's
 * configured launchUrl.
 */
package com.bridario.exedev;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    /**
     * Sentinel that getUUID returns when no uuid is stored; it means no deployed version exists.
     */
    public static final String NO_DEPLOY_AVAILABLE = "NO_DEPLOY_AVAILABLE";
    SharedPreferences prefs = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getPreferences();

        String uuid = getUUID();
        if (!NO_DEPLOY_AVAILABLE.equals(uuid)) {
            logMessage("MainActivity", "Loading deploy version: " + uuid);
            prefs.edit().putString("uuid", uuid).apply();
            // getDir creates the directory if needed, so toURI ends in a slash and index.html is
            // appended directly; for example, uuid "abc" loads index.html inside the app_abc
            // directory.
            File versionDir = getDir(uuid, Context.MODE_PRIVATE);
            String deploy_url = versionDir.toURI() + "index.html";
            loadUrl(deploy_url);
        } else {
            loadUrl(launchUrl);
        }
    }

    private String getUUID() {
        return this.prefs.getString("uuid", NO_DEPLOY_AVAILABLE);
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences("com.ionic.deploy.preferences", Context.MODE_PRIVATE);
    }

    private void logMessage (String tag, String message) {
        Log.i("IONIC.DEPLOY." + tag, message);
    }
}
