// Stand-in for the image helper's AsyncImageView: an ImageView that loads its Resource's URI through Picasso,
// showing the default drawable until then.
package com.sea_monster.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sea_monster.resource.Resource;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AsyncImageView extends ImageView {
	private Drawable defaultDrawable;
	private Resource resource;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultDrawable(Drawable drawable) {
		defaultDrawable = drawable;
		if (resource == null) setImageDrawable(drawable);
	}

	public void setResource(Resource resource) {
		this.resource = resource;
		Picasso picasso = Picasso.with(getContext());
		picasso.cancelRequest(this);
		if (resource == null || resource.getUri() == null) {
			setImageDrawable(defaultDrawable);
			return;
		}
		RequestCreator request = picasso.load(resource.getUri());
		if (defaultDrawable != null) request.placeholder(defaultDrawable).error(defaultDrawable);
		request.into(this);
	}
}
