/*
 * Drives screens that no other screen starts: the alarm-contact list and its editor, the
 * push-message popup and the one-key Wi-Fi screen, each opened with the intent extras its code
 * reads. The contact tests log in through LoginFlow to a GatewayServer seeded with contact rows.
 * After each add, edit and delete they check both the ListView's adapter and the rows stored on
 * the server. The editor is opened from the intent the list screen started for a result, and its
 * result is handed back through the shadow by hand. The Wi-Fi test binds a real UDP socket on the
 * EsptouchTask port to hear whether sending starts and stops.
 */
package com.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.library.activity.OneKey2Connected;
import com.espressif.iot.esptouch.EsptouchTask;
import com.google.gson.JsonObject;
import com.smart.LoginFlow;
import com.smart.Wait;
import com.smart.model.DisposeImpl;
import com.standin.gateway.GatewayServer;
import com.welladex.neuterVersion.R;

/** The screens nothing in the app starts, started the way their code expects. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

	/**
	 * Robolectric's application for the running test, used as the Context of every intent built
	 * here.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Runs after every test, including those that never logged in, so nothing LoginFlow set up
		// carries into the next test.
		LoginFlow.stop();
	}

	@Test
	public void alarmContactsAreListedAddedEditedAndDeleted() throws Exception {
		// Unlike contactAddedBeforeTheListArrivesIsListed, this test logs in first, so the list
		// screen's request has a gateway to answer it.
		LoginFlow.mainScreen();
		// One contact under gateway LoginFlow.GW; data and data1 hold the note in the hex form the
		// server stores, which the editor shows as text.
		GatewayServer.seed("{\"" + LoginFlow.GW + "\":{\"contact\":[{\"number\":\"13800000001\",\"ph_msg\":1,"
				+ "\"ph_mms\":0,\"data\":\"004D0075006D\",\"data1\":\"004D0075006D\"}]}}");
		// A bare intent: the list screen needs no extras.
		ManageCommunicationActivity manage = LoginFlow.open(ManageCommunicationActivity.class,
				new Intent(app, ManageCommunicationActivity.class));
		ListView lv = manage.findViewById(R.id.lv_user);
		// rows() gives -1 while the list has no adapter, so this wait gets past both that state
		// and an empty list.
		Wait.until("the gateway's contact listed", () -> rows(lv) == 1);
		assertEquals("13800000001", row(lv, 0, R.id.tv_name).getText().toString());

		// top_right starts EditCommunication for a result; editor() takes that pending start.
		manage.findViewById(R.id.top_right).performClick();
		EditCommunication add = editor(manage);
		((EditText) add.findViewById(R.id.cet_phone)).setText("13912345678");
		((EditText) add.findViewById(R.id.cet_data)).setText("Dad");
		((CheckBox) add.findViewById(R.id.cb_message)).setChecked(true);
		save(manage, add);
		Wait.until("the added contact listed", () -> rows(lv) == 2);
		assertEquals("13912345678", row(lv, 1, R.id.tv_name).getText().toString());
		// The note is not stored as typed: the three letters of "Dad" reach the gateway as twelve
		// hex digits, four per character.
		assertEquals("004400610064", contact("13912345678").get("data").getAsString());
		assertEquals(1, contact("13912345678").get("ph_msg").getAsInt());

		// the editor shows the kept note; the contact goes to the end of the list once the gateway took the change
		row(lv, 0, R.id.tv_edit).performClick();
		// The row being edited leaves the list at once, before any answer, so one row remains.
		assertEquals(1, rows(lv));
		EditCommunication edit = editor(manage);
		EditText note = edit.findViewById(R.id.cet_data);
		assertEquals("Mum", note.getText().toString());
		note.setText("Mum home");
		((CheckBox) edit.findViewById(R.id.cb_message)).setChecked(false);
		save(manage, edit);
		Wait.until("edited contact back", () -> rows(lv) == 2);
		assertEquals("13800000001", row(lv, 1, R.id.tv_name).getText().toString());
		// The edit rewrites data1 with the eight-character note as 32 hex digits, and the cleared
		// checkbox turns ph_msg to 0.
		assertEquals("004D0075006D00200068006F006D0065", contact("13800000001").get("data1").getAsString());
		assertEquals(0, contact("13800000001").get("ph_msg").getAsInt());

		// Row 0 is now 13912345678; it leaves the adapter on the tap, while its gateway row goes
		// only later, hence the wait.
		row(lv, 0, R.id.tv_del).performClick();
		assertEquals(1, rows(lv));
		Wait.until("contact deleted on the gateway", () -> contact("13912345678") == null);
		// Only the seeded contact is left on the server.
		assertEquals(1, GatewayServer.rows(LoginFlow.GW, "contact").size());
	}

	@Test
	public void contactAddedBeforeTheListArrivesIsListed() throws Exception {
		// no gateway: the list request goes unanswered, and the gateway's answer to an add comes first
		ManageCommunicationActivity manage = LoginFlow.open(ManageCommunicationActivity.class,
				new Intent(app, ManageCommunicationActivity.class));
		// syscontacts is called with an add's answer before the list screen has received any list,
		// since no gateway runs here; the screen must still show the contact.
		new DisposeImpl(app).syscontacts(new JSONObject("{\"MsgData\":{\"number\":\"13912345678\",\"ph_msg\":1,"
				+ "\"ph_mms\":0,\"data\":\"004400610064\",\"data1\":\"004400610064\"}}"), 14);
		ListView lv = manage.findViewById(R.id.lv_user);
		Wait.until("the added contact listed", () -> rows(lv) == 1);
		assertEquals("13912345678", row(lv, 0, R.id.tv_name).getText().toString());
	}

	@Test
	public void contactEditorRefusesANonMobileNumberAndAnEmptyNote() {
		// Built with no intent, outside the list screen.
		EditCommunication a = Robolectric.buildActivity(EditCommunication.class).setup().get();
		// Each case is phone, note and expected toast; the second number passes the number check,
		// so the blank note is what is refused.
		String[][] cases = { { "25800138000", "Mum", a.getString(R.string.number_not_legal) },
				{ "13800138000", " ", a.getString(R.string.message_null) } };
		for (String[] c : cases) {
			((EditText) a.findViewById(R.id.cet_phone)).setText(c[0]);
			((EditText) a.findViewById(R.id.cet_data)).setText(c[1]);
			a.findViewById(R.id.btn_save).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			// A refused save keeps the same editor open, so the next case runs on it.
			assertFalse(a.isFinishing());
		}
	}

	@Test
	public void pushMessageShowsTitleAndContentAndClosesOnTap() {
		// The popup reads its text from the "title" and "content" extras.
		Intent push = new Intent(app, PushMessageActivity.class).putExtra("title", "Alarm")
				.putExtra("content", "Front door opened");
		PushMessageActivity a = Robolectric.buildActivity(PushMessageActivity.class, push).setup().get();
		assertEquals("Alarm", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("Front door opened", ((TextView) a.findViewById(R.id.tv_info)).getText().toString());
		// A tap on the ll_big layout closes the popup.
		a.findViewById(R.id.ll_big).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void oneKeyWifiRefusesAnEmptyPasswordAndStopsSendingWhenCancelled() throws Exception {
		// A Wi-Fi connection named "home", installed through LoginFlow.loopbackWifi so the screen
		// has a network to fill in.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		LoginFlow.loopbackWifi(info);
		// Started with the pj_id extra that the screen's code reads.
		OneKey2Connected a = Robolectric.buildActivity(OneKey2Connected.class,
				new Intent(app, OneKey2Connected.class).putExtra("pj_id", 2)).setup().get();
		TextView next = a.findViewById(com.example.smartlibrary.R.id.tv_next_connected);
		View form = a.findViewById(com.example.smartlibrary.R.id.rl_wifi_info);
		// The 2000 ms timeout turns every receive that hears nothing into a SocketTimeoutException
		// instead of a hang.
		try (DatagramSocket device = new DatagramSocket(EsptouchTask.PORT)) {
			device.setSoTimeout(2000);
			// With no password, the tap only toasts enter_pwd and the form stays shown.
			next.performClick();
			assertEquals(a.getString(com.example.smartlibrary.R.string.enter_pwd), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, form.getVisibility());

			((EditText) a.findViewById(com.example.smartlibrary.R.id.tv_wifi_pw)).setText("s3cret");
			// With a password, the tap hides the form and starts sending; the receive after it
			// must hear a datagram within 2 s or the test fails.
			next.performClick();
			assertEquals(View.GONE, form.getVisibility());
			device.receive(new DatagramPacket(new byte[256], 256));
			// A tap while sending cancels: the form comes back and the button reads next again.
			next.performClick();
			assertEquals(View.VISIBLE, form.getVisibility());
			assertEquals(a.getString(com.example.smartlibrary.R.string.next), next.getText().toString());
			// at most a datagram already on its way; the task resends every 500 ms while it runs
			int heard = 0;
			try {
				// heard++ runs only after a receive returns, so a timeout ends the loop without
				// counting; a task still sending would give about four datagrams in the 2 s.
				for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; heard++)
					device.receive(new DatagramPacket(new byte[256], 256));
			} catch (SocketTimeoutException e) {
				// quiet
			}
			assertTrue("datagrams after cancel: " + heard, heard <= 1);
		}
	}

	/**
	 * -1 when no adapter is set, so a wait for a count of 0 or more cannot pass before the list
	 * exists.
	 */
	static int rows(ListView lv) {
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	static TextView row(ListView lv, int position, int id) {
		// Asks the adapter for a fresh row view instead of reading the ListView's children, so it
		// works without layout; clicks on it still reach the adapter's listeners.
		return lv.getAdapter().getView(position, null, lv).findViewById(id);
	}

	static JsonObject contact(String number) {
		List<JsonObject> l = GatewayServer.rows(LoginFlow.GW, "contact");
		// The first server row with this number, or null once none is left, which the delete wait
		// relies on.
		return l.stream().filter(o -> number.equals(o.get("number").getAsString())).findFirst().orElse(null);
	}

	/** Opens the editor the manage screen started. */
	static EditCommunication editor(ManageCommunicationActivity manage) {
		// Robolectric removes the start it returns, so each call takes one start and a second call
		// for the same tap finds none.
		return LoginFlow.open(EditCommunication.class, shadowOf(manage).getNextStartedActivityForResult().intent);
	}

	/** Taps save and hands the editor's result back to the manage screen. */
	static void save(ManageCommunicationActivity manage, EditCommunication e) {
		// A save that does not finish the editor means refused input, with no result to deliver.
		e.findViewById(R.id.btn_save).performClick();
		assertTrue(e.isFinishing());
		// Robolectric does not pass a finished activity's result to the one that started it, so it
		// is delivered with the editor's start intent, result code and data.
		shadowOf(manage).receiveResult(e.getIntent(), shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}
}
