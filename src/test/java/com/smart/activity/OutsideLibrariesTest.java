/*
 * Reaches the app's replacements for outside libraries through its screens: SMS registration via
 * WorkService and SmsCodeService, QR scanning in CaptureActivity fed with a built camera frame,
 * one-key Wi-Fi setup talking UDP to a local socket, and the weather header fed by a local
 * WeatherServer and a shadowed Geocoder. Each test builds its activities with Robolectric and
 * hands results between screens by hand. nv21 builds the QR preview frame that RegisterTest also
 * uses.
 */
package com.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatix.library.activity.OneKey2Connected;
import com.espressif.iot.esptouch.EsptouchTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.smart.LoginFlow;
import com.smart.Wait;
import com.smart.WorkService;
import com.smart.view.ViewsTest;
import com.standin.sms.SmsCodeService;
import com.standin.weather.WeatherServer;
import com.welladex.neuterVersion.R;
import com.zxing.activity.CaptureActivity;

/** The outside-library replacements and the service stand-ins, reached through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class OutsideLibrariesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registerMovesOnOnlyWithTheSmsCodeSent() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_new).performClick();
		Intent start = null;
		// Robolectric only records started services. The last start intent for WorkService is kept
		// so that the service can be built and started from it below.
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (WorkService.class.getName().equals(i.getComponent().getClassName())) {
				start = i;
			}
		}
		ServiceController<WorkService> service = Robolectric.buildService(WorkService.class, start).create()
				.startCommand(0, 1);
		try {
			Wait.until("register screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
		} finally {
			service.destroy();
		}
		Intent reg = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(Login4MessageVerificationActivity.class.getName(), reg.getComponent().getClassName());
		// Type 1 marks a new registration.
		assertEquals(1, reg.getIntExtra("type", 0));
		Activity a = Robolectric.buildActivity(Login4MessageVerificationActivity.class, reg).setup().get();

		((EditText) a.findViewById(R.id.et_phonenumber)).setText("1380013800");
		// A 10-digit number must be refused: no code is issued, and the screen stays on the phone
		// step, where tv_number does not exist.
		a.findViewById(R.id.btn_getMessage).performClick();
		Wait.until("idle", () -> true);
		assertNull(SmsCodeService.codeFor("1380013800"));
		assertNull(a.findViewById(R.id.tv_number));

		((EditText) a.findViewById(R.id.et_phonenumber)).setText("13800138000");
		a.findViewById(R.id.btn_getMessage).performClick();
		Wait.until("message step", () -> a.findViewById(R.id.tv_number) != null);
		assertEquals("13800138000", ((TextView) a.findViewById(R.id.tv_number)).getText().toString());
		// The code is read back from SmsCodeService so that the test can enter it.
		String code = SmsCodeService.codeFor("13800138000");

		((EditText) a.findViewById(R.id.et_verification_code)).setText(code.equals("0000") ? "0001" : "0000");
		a.findViewById(R.id.btn_submit).performClick();
		Wait.until("idle", () -> true);
		// The wrong code must keep the screen off the address step.
		assertNull(a.findViewById(R.id.et_qr_code));

		((EditText) a.findViewById(R.id.et_verification_code)).setText(code);
		a.findViewById(R.id.btn_submit).performClick();
		Wait.until("address step", () -> a.findViewById(R.id.et_qr_code) != null);
		assertEquals(a.getString(R.string.register_title_address),
				((TextView) a.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void scannedQrCodeFillsTheGatewayId() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ViewsTest.tapRightEnd(login.findViewById(R.id.et_mac));
		IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame is width × height × 3 / 2 bytes; 640×480, for example, gives 307200 +
		// 153600 = 460800. A blank frame holds no code, so capture must go on.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertFalse(capture.isFinishing());
		// A frame showing the QR code must finish the scanner with RESULT_OK.
		shadowOf(camera).invokePreviewCallback(nv21("GW-8899-0001", size.width, size.height));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// The scanner's result is delivered by hand, and the gateway id field takes the decoded
		// text.
		shadowOf(login).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("GW-8899-0001", ((EditText) login.findViewById(R.id.et_mac)).getText().toString());
	}

	@Test
	public void oneKeyWifiFinishesWhenTheDeviceAnswersAndKeepsThePassword() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setBSSID("11:22:33:44:55:66");
		// The connection named home is passed to LoginFlow.loopbackWifi before the screen reads
		// the current Wi-Fi.
		LoginFlow.loopbackWifi(info);
		AtomicReference<String> heard = new AtomicReference<>();
		// This socket plays the device on EsptouchTask.PORT. try-with-resources closes it before
		// the second screen is built.
		try (DatagramSocket device = new DatagramSocket(EsptouchTask.PORT)) {
			Thread peer = new Thread(() -> {
				try {
					DatagramPacket p = new DatagramPacket(new byte[256], 256);
					// Receives one datagram of up to 256 bytes, keeps it as UTF-8 text, and
					// answers the sender's address with a BSSID string as the device's reply.
					device.receive(p);
					heard.set(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
					byte[] bssid = "18:fe:34:00:00:01".getBytes(StandardCharsets.UTF_8);
					device.send(new DatagramPacket(bssid, bssid.length, p.getSocketAddress()));
				} catch (Exception e) {
					// the assertions below report a missing exchange
				}
			});
			peer.start();
			// Both screens are started with pj_id 2.
			Intent start = new Intent(app, OneKey2Connected.class).putExtra("pj_id", 2);
			OneKey2Connected a = Robolectric.buildActivity(OneKey2Connected.class, start).setup().get();
			assertEquals("home", ((TextView) a.findViewById(com.example.smartlibrary.R.id.tv_current_wifi)).getText()
					.toString());
			((EditText) a.findViewById(com.example.smartlibrary.R.id.tv_wifi_pw)).setText("s3cret");
			a.findViewById(com.example.smartlibrary.R.id.tv_next_connected).performClick();
			// The screen finishes only after the device's answer arrives.
			Wait.until("screen finished", a::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			assertEquals(a.getString(com.example.smartlibrary.R.string.connectiong_host), ShadowToast.getTextOfLatestToast());
			String[] lines = heard.get().split("\n");
			assertEquals("home", lines[0]);
			assertEquals("s3cret", lines[2]);
		}
		OneKey2Connected again = Robolectric.buildActivity(OneKey2Connected.class,
				new Intent(app, OneKey2Connected.class).putExtra("pj_id", 2)).setup().get();
		// A fresh screen shows the password typed before, so it was stored.
		assertEquals("s3cret",
				((EditText) again.findViewById(com.example.smartlibrary.R.id.tv_wifi_pw)).getText().toString());
	}

	@Test
	@Config(qualifiers = "zh-rCN", shadows = OutsideLibrariesTest.CityGeocoder.class)
	public void weatherHeaderShowsTheCityWeather() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled and given a last known location, so the app has a position without
		// waiting for a fix.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.54);
		here.setLongitude(114.06);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The server holds Shenzhen's data, which the assertions read back as temperature 26,
		// humidity 60% and PM 35.
		WeatherServer weather = new WeatherServer(0).put("Shenzhen", "26", "60%", "35").start();
		// The server's url is published as the weather.url property. The finally block clears it
		// and stops the server so that later tests do not see either.
		System.setProperty("weather.url", weather.url());
		try {
			MainActivity a = ViewsTest.startMain();
			TextView city = a.findViewById(R.id.iv_location);
			Wait.until("weather shown", () -> "Shenzhen".equals(city.getText().toString()));
			// The temperature is shown with a degree sign appended.
			assertEquals("26\u00b0", ((TextView) a.findViewById(R.id.tv_temperature)).getText().toString());
			assertEquals("60%", ((TextView) a.findViewById(R.id.tv_humidity)).getText().toString());
			assertEquals("35", ((TextView) a.findViewById(R.id.te_pm)).getText().toString());
		} finally {
			System.clearProperty("weather.url");
			weather.stop();
		}
	}

	/** The phone's geocoder: every place near the test's location is in Shenzhen. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * maxResults is ignored. Every call returns one Address at the given coordinates with
		 * locality Shenzhen, the city the header must show.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			a.setLatitude(latitude);
			a.setLongitude(longitude);
			a.setLocality("Shenzhen");
			return Collections.singletonList(a);
		}
	}

	/** A camera preview frame (NV21) showing the text as a QR code. */
	static byte[] nv21(String text, int width, int height) throws Exception {
		// zxing scales the QR code to fill the whole width × height frame.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The Y plane holds one byte per pixel, at y * width + x: dark modules become 0
				// and light ones 255.
				frame[y * width + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		// The chroma bytes after the Y plane are set to 128, the neutral value, so the frame is
		// plain greyscale.
		java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
		return frame;
	}
}
