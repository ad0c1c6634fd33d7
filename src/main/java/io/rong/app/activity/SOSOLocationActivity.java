package io.rong.app.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import io.rong.app.R;
import io.rong.app.RongClientContext;
import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

/**
 * Answers the pending location request of the conversation screen with the newest last known
 * location of any enabled provider, then closes. (No map is shown.)
 */
public class SOSOLocationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RongIM.LocationProvider.LocationCallback callback = RongClientContext.getInstance().getLastLocationCallback();
		if (callback != null) {
			RongClientContext.getInstance().setLastLocationCallback(null);
			Location location = lastKnownLocation();
			if (location != null) {
				String poi = String.format("%.5f, %.5f", location.getLatitude(), location.getLongitude());
				callback.onSuccess(LocationMessage.obtain(location.getLatitude(), location.getLongitude(), poi, null));
			} else {
				callback.onFailure(getString(R.string.zxl_no_location));
			}
		}
		finish();
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location item = manager.getLastKnownLocation(provider);
				if (item != null && (best == null || item.getTime() > best.getTime())) {
					best = item;
				}
			}
		} catch (SecurityException e) {
			// no location permission: answered as no location
		}
		return best;
	}
}
