/*
 * Callback interface receiving the Uri of a newly taken screenshot image.
 */
package com.bridario.exedemo.ScreenShot;

import android.net.Uri;

//截屏事件
public interface OnScreenShotTakenListener {
    void onScreenshotTaken(Uri imageUri);
}
