// Stand-in for the chat SDK's image message ("RC:ImgMsg"): carries the image's URI.
package io.rong.message;

import android.net.Uri;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:ImgMsg")
public class ImageMessage extends MessageContent {
	private Uri thumUri;
	private Uri localUri;

	private ImageMessage(Uri thumUri, Uri localUri) {
		this.thumUri = thumUri;
		this.localUri = localUri;
	}

	public ImageMessage(byte[] data) {
		JSONObject o = read(data);
		thumUri = uri(o.optString("thumUri", null));
		localUri = uri(o.optString("imageUri", null));
	}

	private static Uri uri(String s) {
		return s == null ? null : Uri.parse(s);
	}

	public static ImageMessage obtain(Uri thumUri, Uri localUri) {
		return new ImageMessage(thumUri, localUri);
	}

	@Override
	public byte[] encode() {
		return write("thumUri", thumUri == null ? null : thumUri.toString(), "imageUri", localUri == null ? null : localUri.toString());
	}

	public Uri getLocalUri() { return localUri; }
}
