/*
 * Checks which URL each flavour's Cordova MainActivity loads at start. With no deploy uuid stored,
 * every flavour loads the bundled launch page. With a uuid stored, MainActivity of this package
 * and sf load index.html from the private directory named by that uuid.
 */
package com.bridario.exedev;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlavourStartTest {

    static final String LAUNCH = "file:///android_asset/www/index.html";

    /**
     * Starts a flavour's MainActivity and returns the URL its web view loaded. The activity is then
     * destroyed, which ends Cordova's page-load timeout.
     */
    public static String loadedUrl(Class<? extends CordovaActivity> flavour) {
        ActivityController<? extends CordovaActivity> controller = Robolectric.buildActivity(flavour).setup();
        // The web view is found by view id 100 in the window's decor view.
        String url = shadowOf((WebView) controller.get().getWindow().getDecorView()
                .findViewById(100)).getLastLoadedUrl();
        controller.pause().stop().destroy();
        return url;
    }

    private static void storeUuid(String uuid) {
        // commit writes synchronously, so the uuid is in the preferences before the next activity
        // start.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.ionic.deploy.preferences", Context.MODE_PRIVATE)
                .edit().putString("uuid", uuid).commit();
    }

    @Test
    public void everyFlavourLoadsTheLaunchUrlWithoutADeploy() {
        assertEquals(LAUNCH, loadedUrl(MainActivity.class));
        assertEquals(LAUNCH, loadedUrl(com.bridario.sf.MainActivity.class));
        assertEquals(LAUNCH, loadedUrl(com.bridario.exedemo.MainActivity.class));
        assertEquals(LAUNCH, loadedUrl(com.bridario.sflearning.MainActivity.class));
    }

    @Test
    public void deployFlavoursLoadTheStoredVersion() {
        storeUuid("v42");
        // getDir creates the directory, so toURI ends in a slash and index.html joins it directly.
        String deployed = RuntimeEnvironment.getApplication()
                .getDir("v42", Activity.MODE_PRIVATE).toURI() + "index.html";
        assertEquals(deployed, loadedUrl(MainActivity.class));
        assertEquals(deployed, loadedUrl(com.bridario.sf.MainActivity.class));
        // exedemo and sflearning ignore the stored uuid and keep the launch page.
        assertEquals(LAUNCH, loadedUrl(com.bridario.exedemo.MainActivity.class));
        assertEquals(LAUNCH, loadedUrl(com.bridario.sflearning.MainActivity.class));
    }
}
