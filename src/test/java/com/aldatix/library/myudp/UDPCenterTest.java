/*
 * Runs UDPCenter as a Robolectric service. Each test builds a MsgPack, starts the service with it,
 * and polls the application's recorded broadcasts for the byte-array results under one action.
 * setUp starts GatewayServer and gives the Wi-Fi a loopback address and a fixed MAC before any
 * service starts, and tearDown stops the server. Settings the tests change globally (the LAN flag,
 * server.ip, the default uncaught handler) are either put back in finally or reset by the next
 * setUp.
 */
package com.aldatix.library.myudp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;

import com.aldatix.library.entity.MsgPack;
import com.smart.LoginFlow;
import com.smart.Wait;
import com.standin.gateway.GatewayServer;
import com.talritra.library.utile.JSONHelper;
import com.talritra.library.utile.Motion;

/**
 * A LAN check and a device switched on through UDPCenter: the gateway stand-in acknowledges (E7), then answers, and the
 * answer is broadcast once; no answer is a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class UDPCenterTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		GatewayServer.start();
		app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The expected frames contain d3e4f5, which is taken from this MAC.
		shadowOf(info).setMacAddress("a0:b1:c2:d3:e4:f5");
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		LoginFlow.loopbackWifi(info);
		// Every test starts on the LAN. The WAN test clears this flag itself, and the next setUp
		// sets it again.
		Motion.ISLAN = true;
	}

	@After
	public void tearDown() {
		GatewayServer.stop();
	}

	@Test
	public void lanCheckIsAcknowledgedThenAnswered() {
		startLanCheck();
		// Only a non-null result ends this wait, so a failure broadcast alone would not satisfy
		// it.
		Wait.until("the LAN check result", () -> results().stream().anyMatch(r -> r != null));
		// The answer to our FromMac ("02" + last 6 MAC digits) from the gateway, with our Info, Num 0, command and
		// parameters; no failure broadcast (null result) came with the acknowledgement or the answer.
		assertEquals(1, results().size());
		assertArrayEquals(HexFormat.of().parseHex("aa551002d3e4f501ffffff050020000001e2"), results().get(0));
	}

	@Test
	public void unansweredLanCheckIsReportedAsFailure() {
		// Stopped before the start, so nothing is there to acknowledge or answer the check.
		GatewayServer.stop();
		startLanCheck();
		// Our own frame is ignored; after the resends the result is broadcast empty.
		Wait.until("the failed LAN check", () -> !results().isEmpty());
		assertNull(results().get(0));
	}

	@Test
	public void deviceSwitchedOnIsBroadcastWithItsAnswer() {
		// Uses a device address and LIVINGROOM 1000, not the host MAC and 999. The result is
		// looked for under the onoff action, not checklan.
		start("0155aa01", 1000);
		Wait.until("the switch answer", () -> !results("com.aldatix.juren.onoff").isEmpty());
		// The device's answer to command 0x20 (ON) only, not its acknowledgement.
		assertEquals(1, results("com.aldatix.juren.onoff").size());
		assertArrayEquals(HexFormat.of().parseHex("aa551002d3e4f50155aa01050020000001e5"),
				results("com.aldatix.juren.onoff").get(0));
	}

	@Test
	public void serverNameThatDoesNotResolveIsAFailureNotACrash() {
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A default handler sees exceptions thrown on any thread, so a crash on the service's own
		// threads is recorded here instead of going unnoticed.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		// server.ip must already be set: restoring a null value through setProperty in the finally
		// block would throw.
		String server = System.getProperty("server.ip");
		// A name under the reserved .invalid domain never resolves, so the lookup fails.
		System.setProperty("server.ip", "gateway.invalid");
		try {
			// Off the LAN the check is sent to the server name, not to the local gateway.
			Motion.ISLAN = false;
			startLanCheck();
			Wait.until("the failed check over the WAN", () -> !results().isEmpty());
		} finally {
			System.setProperty("server.ip", server);
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(results().get(0));
		// The list's text is the assertion message, so any caught exception is shown.
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	void startLanCheck() {
		start(Motion.HOSTMAC, 999);
	}

	/**
	 * Sends command 20 with parameter 01 in a MsgPack, Info taken from getInfoData(5), to toMac.
	 * The LIVINGROOM extra travels with the MsgPack in the same intent.
	 */
	void start(String toMac, int livingRoom) {
		MsgPack mp = new MsgPack();
		mp.setToMac(toMac);
		mp.setInfo(JSONHelper.getInfoData(5));
		mp.setMsgData("20,01");
		Intent intent = new Intent(app, UDPCenter.class);
		intent.putExtra("msgPack", mp);
		intent.putExtra("LIVINGROOM", livingRoom);
		// create() and startCommand(flags 0, startId 1) run onCreate and onStartCommand on the
		// test thread, as the system would for a started service.
		Robolectric.buildService(UDPCenter.class, intent).create().startCommand(0, 1);
	}

	List<byte[]> results() {
		return results("com.aldatix.juren.checklan");
	}

	List<byte[]> results(String action) {
		// The recorded broadcasts are copied before streaming so that one added meanwhile cannot
		// disturb the stream. Order is the order they were sent, and a failure broadcast
		// contributes null.
		return new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().filter(i -> action.equals(i.getAction()))
				.map(i -> i.getByteArrayExtra("result")).collect(Collectors.toList());
	}
}
