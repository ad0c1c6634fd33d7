package com.bridario.sf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    /**
     * Default returned when no uuid is stored, meaning no deployed version exists.
     */
    public static final String NO_DEPLOY_AVAILABLE = "NO_DEPLOY_AVAILABLE";
    SharedPreferences prefs = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        prefs = getPreferences();
        String uuid = getUUID();
        // A stored uuid selects a deployed version; without one the bundled launchUrl is loaded.
        if (! NO_DEPLOY_AVAILABLE.equals(uuid)) {
            logMessage("MainActivity", "Loading deploy version: " + uuid);
            // save the version user was on
            prefs.edit().putString("uuid", uuid).apply();
            // Each deployed version has its own private app directory named by its uuid, and its
            // index.html is loaded from there.
            File versionDir = this.getDir(uuid, Activity.MODE_PRIVATE);
            String deploy_url  = versionDir.toURI() + "index.html";
            this.loadUrl(deploy_url);
        } else {
            super.loadUrl(launchUrl);
        }
    }

    private String getUUID(){
        return prefs.getString("uuid", NO_DEPLOY_AVAILABLE);
    }

    private SharedPreferences getPreferences(){
        return getSharedPreferences("com.ionic.deploy.preferences", Context.MODE_PRIVATE);
    }

    private void logMessage(String tag, String message ){
        Log.i("IONIC.DEPLOY."+tag, message);
    }

}
