// Stand-in for the chat SDK's location message ("RC:LBSMsg").
package io.rong.message;

import android.net.Uri;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:LBSMsg")
public class LocationMessage extends MessageContent {
	private double lat;
	private double lng;
	private String poi;
	private Uri imgUri;

	private LocationMessage(double lat, double lng, String poi, Uri imgUri) {
		this.lat = lat;
		this.lng = lng;
		this.poi = poi;
		this.imgUri = imgUri;
	}

	public LocationMessage(byte[] data) {
		JSONObject o = read(data);
		lat = o.optDouble("latitude", 0);
		lng = o.optDouble("longitude", 0);
		poi = o.optString("poi", null);
		String img = o.optString("imgUri", null);
		imgUri = img == null ? null : Uri.parse(img);
	}

	public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
		return new LocationMessage(lat, lng, poi, imgUri);
	}

	@Override
	public byte[] encode() {
		return write("latitude", lat, "longitude", lng, "poi", poi, "imgUri", imgUri == null ? null : imgUri.toString());
	}

	public double getLat() { return lat; }
	public double getLng() { return lng; }
	public String getPoi() { return poi; }
}
