/*
 * Checks NetworkUtils's phone id, kept both in the static mac_address field and under "mac" in the
 * "mac_address" prefs, and its list of scanned Wi-Fi names as the shadow WifiManager reports them.
 */
package com.smart.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

/**
 * The phone id that every login's Mac carries: made once, then read back from the prefs on every start; the names of
 * the Wi-Fi networks a scan found.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

	@Test
	public void phoneIdIsKeptAcrossStarts() {
		Context ctx = RuntimeEnvironment.getApplication();
		// getPhoneMac(ctx) fills the value that the no-argument getPhoneMac returns.
		NetworkUtils.getPhoneMac(ctx);
		String first = NetworkUtils.getPhoneMac();
		assertFalse(first.isEmpty());
		// Unlike a hardware address written in colon-separated pairs, the id has no colons.
		assertFalse(first.contains(":"));
		assertEquals(first, ctx.getSharedPreferences("mac_address", Context.MODE_PRIVATE).getString("mac", ""));

		// Clearing the static field is what a new start looks like; the next call must read the
		// same id back from the prefs instead of making a new one.
		NetworkUtils.mac_address = "";
		NetworkUtils.getPhoneMac(ctx);
		assertEquals(first, NetworkUtils.getPhoneMac());
	}

	@Test
	public void networkNamesAreThoseOfTheLastScan() {
		Context ctx = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		NetworkUtils nu = NetworkUtils.getInstance(ctx);
		// The same two results twice: the second call must still give two names, not four, so each
		// call reads only the latest scan.
		for (int scan = 0; scan < 2; scan++) {
			shadowOf(wifi).setScanResults(new ArrayList<ScanResult>(Arrays.asList(
					ShadowScanResult.newInstance("Home", "aa:bb:cc:dd:ee:01", "[WPA2]", -40, 2412),
					ShadowScanResult.newInstance("Office", "aa:bb:cc:dd:ee:02", "[WPA2]", -70, 2437))));
			assertEquals(Arrays.asList("Home", "Office"), nu.getNetworkList());
		}
	}
}
