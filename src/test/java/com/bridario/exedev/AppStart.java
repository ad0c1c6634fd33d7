package com.bridario.exedev;

import org.apache.cordova.CordovaActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (the host): runs the MainActivity of the flavour named by
 * -Dflavour (exedev, exedemo, sf or sflearning; exedev by default) and prints the URL its page
 * loaded. Not part of the suite: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws ClassNotFoundException {
        String flavour = System.getProperty("flavour", "exedev");
        Class<? extends CordovaActivity> main = (Class<? extends CordovaActivity>)
                Class.forName("com.bridario." + flavour + ".MainActivity");
        System.out.println("Loaded: " + FlavourStartTest.loadedUrl(main));
    }
}
