package com.bridario.sflearning.ScreenShot;

import android.net.Uri;

/**
 * Receives the Uri passed in when a screenshot is reported as taken.
 */
public interface OnScreenShotTakenListener {
    void onScreenshotTaken(Uri uri);
}
