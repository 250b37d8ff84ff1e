package com.smart.model;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * Finds the phone's city (the last known location of any enabled provider, named by the Geocoder) on a new
 * thread and hands it to the WeatherCondition for the weather query.
 */
public class BaiduLocation {

	public BaiduLocation(final WeatherCondition wc, final Context ctx) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					wc.searchWeather(findCity(ctx));
				} catch (Exception e) {
					wc.locationError(e);
				}
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	private static String findCity(Context ctx) throws Exception {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		for (String provider : lm.getProviders(true)) {
			location = lm.getLastKnownLocation(provider);
			if (location != null) {
				break;
			}
		}
		if (location == null) {
			throw new Exception("no known location");
		}
		List<Address> addresses = new Geocoder(ctx, Locale.getDefault()).getFromLocation(location.getLatitude(),
				location.getLongitude(), 1);
		if (addresses == null || addresses.isEmpty() || addresses.get(0).getLocality() == null) {
			throw new Exception("no city at " + location.getLatitude() + "," + location.getLongitude());
		}
		return addresses.get(0).getLocality();
	}
}
