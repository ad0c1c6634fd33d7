// Stand-in for the chat UI kit's context: the application context RongIM.init was given.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
	private static RongContext sInstance;

	private RongContext(Context base) {
		super(base);
	}

	static void init(Context context) {
		Context app = context.getApplicationContext();
		sInstance = new RongContext(app == null ? context : app);
	}

	public static RongContext getInstance() {
		return sInstance;
	}
}
