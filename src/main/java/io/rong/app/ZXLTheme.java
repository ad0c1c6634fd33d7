package io.rong.app;

import org.json.JSONObject;

public class ZXLTheme {
	public static int background = 0xFFFFFF;
	public static int title_background = 0xFF16B4BD;
	public static int black_textview = 0xFF575757; 
	public static int button_background = title_background;
	
	public static void config(JSONObject config) {
		if (config != null) {
            // A parse error stops at that key; values already applied are kept.
            try {
                if (config.has("background")) {
                    background = config.getInt("background");
                }
                // Setting title_background also resets button_background, so an explicit
                // button_background is read afterwards to win.
                if (config.has("title_background")) {
                    title_background = config.getInt("title_background");
                    button_background = title_background;
                }
                if (config.has("button_background")) {
                    button_background = config.getInt("button_background");
                }
            } catch (Exception exp) {
            }
		}
	}
}
