/*
 * Cordova activity that, on creation, simply loads the configured launch URL.
 */
package com.bridario.exedemo;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override	
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        loadUrl(launchUrl);		
    }
}
