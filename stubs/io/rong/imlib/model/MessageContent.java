// Stand-in for the chat SDK's message content base: JSON encoding carrying the sender's UserInfo under "user".
package io.rong.imlib.model;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public abstract class MessageContent {
	private UserInfo userInfo;

	public abstract byte[] encode();

	public UserInfo getUserInfo() { return userInfo; }
	public void setUserInfo(UserInfo userInfo) { this.userInfo = userInfo; }

	protected JSONObject userInfoJson() {
		if (userInfo == null) return null;
		try {
			return new JSONObject().put("id", userInfo.getUserId()).put("name", userInfo.getName())
					.put("portrait", userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static UserInfo userInfoFrom(JSONObject o) {
		if (o == null) return null;
		String portrait = o.optString("portrait", null);
		return new UserInfo(o.optString("id", null), o.optString("name", null), portrait == null ? null : Uri.parse(portrait));
	}

	/** Parses data and takes the sender's UserInfo from it; an unreadable body gives an empty object. */
	protected JSONObject read(byte[] data) {
		JSONObject o;
		try {
			o = new JSONObject(new String(data, StandardCharsets.UTF_8));
		} catch (JSONException e) {
			o = new JSONObject();
		}
		setUserInfo(userInfoFrom(o.optJSONObject("user")));
		return o;
	}

	/** Encodes key/value pairs (null values left out) plus the sender's UserInfo. */
	protected byte[] write(Object... keysAndValues) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				o.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			o.putOpt("user", userInfoJson());
			return o.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
