package com.international;

import java.util.Locale;

/**
 * The app's language, sent to the live API: the device's language, e.g. "zh-CN" or "en-US".
 */
public class CDVGetLanuageType {
    public static String INTERNATIONAL = Locale.getDefault().toLanguageTag();
}
