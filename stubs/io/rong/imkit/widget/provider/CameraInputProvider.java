// Stand-in for the chat UI kit's camera button: takes a photo and sends it as an ImageMessage.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.rong.imkit.RongContext;
import io.rong.message.ImageMessage;

public class CameraInputProvider extends InputProvider.ExtendProvider {
	private static final int REQUEST_PHOTO = 42;

	public CameraInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return "Camera";
	}

	@Override
	public void onPluginClick(View view) {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK || data == null) return;
		Uri uri = data.getData();
		Object thumb = data.getExtras() == null ? null : data.getExtras().get("data");
		if (uri == null && thumb instanceof Bitmap) {
			// Without EXTRA_OUTPUT the camera returns a small bitmap; it is kept as a file to send its URI.
			File file = new File(getHost().getCacheDir(), "photo-" + System.currentTimeMillis() + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				((Bitmap) thumb).compress(Bitmap.CompressFormat.JPEG, 90, out);
				uri = Uri.fromFile(file);
			} catch (IOException e) {
				return;
			}
		}
		if (uri != null) sendMessage(ImageMessage.obtain(uri, uri));
	}
}
