// Stand-in for the chat UI kit's AsyncImageView: the same Picasso-backed image view as the image helper's.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AsyncImageView extends com.sea_monster.widget.AsyncImageView {
	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
