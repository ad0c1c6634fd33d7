/*
 * Process-wide static session state: GiftOpt and ZoomOpt read apiUrl and roomId from it for every
 * URL, so those must be set first.
 */
package com.bridario.live.rongcloud.model;

import com.bridario.live.rongcloud.ui.LiveShowActivity;

public class LiveInfo {
    public static String token;
    public static String tenantId;
    public static String apiUrl;
    public static String roomId;
    public static String language;
    public static LiveShowActivity activity = null;
}
