package com.smart.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

/** The phone id that every login's Mac carries: made once, then read back from the prefs on every start. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

	@Test
	public void phoneIdIsKeptAcrossStarts() {
		Context ctx = RuntimeEnvironment.getApplication();
		NetworkUtils.getPhoneMac(ctx);
		String first = NetworkUtils.getPhoneMac();
		assertFalse(first.isEmpty());
		assertFalse(first.contains(":"));
		assertEquals(first, ctx.getSharedPreferences("mac_address", Context.MODE_PRIVATE).getString("mac", ""));

		NetworkUtils.mac_address = "";
		NetworkUtils.getPhoneMac(ctx);
		assertEquals(first, NetworkUtils.getPhoneMac());
	}
}
