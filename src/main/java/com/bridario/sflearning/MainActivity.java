package com.bridario.sflearning;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Always loads the configured launchUrl; nothing here overrides the start page.
        this.loadUrl(launchUrl);
    }
}
