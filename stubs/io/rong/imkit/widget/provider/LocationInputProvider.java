// Stand-in for the chat UI kit's location button: asks the app's LocationProvider and sends the LocationMessage it gives.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

public class LocationInputProvider extends InputProvider.ExtendProvider {
	public LocationInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return "Location";
	}

	@Override
	public void onPluginClick(View view) {
		RongIM.LocationProvider provider = RongIM.getLocationProvider();
		if (provider == null) return;
		provider.onStartLocation(getHost(), new RongIM.LocationProvider.LocationCallback() {
			@Override
			public void onSuccess(LocationMessage message) {
				sendMessage(message);
			}

			@Override
			public void onFailure(String msg) {
			}
		});
	}
}
