package com.bridario.live.rongcloud.util;

import android.graphics.Color;

import java.util.Random;

public class ColorUtil {
    private static final Random RANDOM = new Random();

    /**
     * An opaque colour bright enough to read on video: each channel between 80 and 255.
     */
    public static int getRandomColorCode() {
        return Color.rgb(80 + RANDOM.nextInt(176), 80 + RANDOM.nextInt(176), 80 + RANDOM.nextInt(176));
    }
}
