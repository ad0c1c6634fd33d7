// Stand-in for the image helper's resource handle: the URI an image is loaded from.
package com.sea_monster.resource;

import android.net.Uri;

public class Resource {
	private final Uri uri;

	public Resource(String url) {
		this(url == null ? null : Uri.parse(url));
	}

	public Resource(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}
}
