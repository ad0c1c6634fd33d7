package com.dalbenix;

import android.hardware.Camera;

/**
 * Camera check for devices without runtime permissions: the camera can be used when it opens.
 */
public class PermissionTool {

    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            camera.setParameters(camera.getParameters());
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
