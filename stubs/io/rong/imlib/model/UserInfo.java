// Stand-in for the chat SDK's user info model.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
	private String userId;
	/**
	 * The SDK class also has setName and setPortraitUri.
	 */
	private final String name;
	private final Uri portraitUri;

	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
		this.portraitUri = portraitUri;
	}

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getName() { return name; }
	public Uri getPortraitUri() { return portraitUri; }
}
