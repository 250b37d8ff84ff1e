/*
 * Walks registration and password reset from the login screen to a login. addressStep goes from a
 * login-screen link through the phone and SMS-code steps, toPasswords fills the gateway id, and
 * tapRegister submits the two passwords. secPwd then checks the gateway's user table. Each test
 * starts from LoginFlow.seed and ends with LoginFlow.stop. The register and scanner screens'
 * results are handed back by hand, and loggedInAfterTheScreenCloses proves that the new
 * credentials log in.
 */
package com.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.LoginFlow;
import com.smart.ReplaceAppliction;
import com.smart.Wait;
import com.standin.gateway.GatewayServer;
import com.standin.sms.SmsCodeService;
import com.welladex.neuterVersion.R;
import com.zxing.activity.CaptureActivity;

/** A new account and a password reset by SMS code, from the login screen to a login with it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Eleven digits, as the SMS step requires; OutsideLibrariesTest shows a 10-digit number
	 * refused.
	 */
	static final String PHONE = "13912345678";

	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		LoginFlow.seed();
	}

	@After
	public void tearDown() {
		LoginFlow.stop();
	}

	@Test
	public void newAccountByTypedGatewayIdThenLogsIn() {
		LoginActivity login = LoginFlow.loginScreen();
		Activity reg = addressStep(login, R.id.tv_new);
		toPasswords(reg, LoginFlow.GW);
		// The button is labelled for registering, because the flow began from tv_new.
		assertEquals(app.getString(R.string.register_gg), text(reg, R.id.btn_ggbyregister));

		// differing passwords are refused unsent (sent, the account would get the first and the login below fail)
		tapRegister(reg, "wrong9", "first1");
		assertEquals(app.getString(R.string.register_different), ShadowToast.getTextOfLatestToast());
		tapRegister(reg, "", ""); // so is an empty password, which the login screen would refuse
		assertEquals(app.getString(R.string.password_null), ShadowToast.getTextOfLatestToast());
		tapRegister(reg, "first1", "first1");
		Wait.until("the reply", reg::isFinishing);
		assertEquals(app.getString(R.string.register_re_success), ShadowToast.getTextOfLatestToast());
		// the new account's secondary password is its own, not one that every account has
		assertTrue(secPwd(PHONE).matches("\\d{6}"));
		assertNotEquals(secPwd(LoginFlow.NAME), secPwd(PHONE));

		loggedInAfterTheScreenCloses(login, reg, "first1");
	}

	@Test
	public void forgottenPasswordByScannedGatewayIdThenLogsIn() throws Exception {
		// An existing account with the secondary password 654321, which the reset must keep.
		GatewayServer.addAccount(LoginFlow.GW, PHONE, "old", "654321", 0);
		LoginActivity login = LoginFlow.loginScreen();
		Activity reg = addressStep(login, R.id.tv_forget);
		reg.findViewById(R.id.bt_sweep).performClick();
		CaptureActivity capture = (CaptureActivity) LoginFlow.next();
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The scanner is fed a frame showing the gateway id, and its result is delivered to the
		// register screen by hand.
		shadowOf(camera).invokePreviewCallback(OutsideLibrariesTest.nv21(LoginFlow.GW, size.width, size.height));
		shadowOf(reg).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
		assertEquals(LoginFlow.GW, text(reg, R.id.et_qr_code));
		// null keeps the scanned id rather than typing it over.
		toPasswords(reg, null);
		// The button is labelled for recovering a password, because the flow began from tv_forget.
		assertEquals(app.getString(R.string.register_findpw), text(reg, R.id.btn_ggbyregister));

		tapRegister(reg, "new2", "new2");
		Wait.until("the reply", reg::isFinishing);
		assertEquals(app.getString(R.string.register_find_success), ShadowToast.getTextOfLatestToast());
		assertEquals("the secondary password kept", "654321", secPwd(PHONE));
		loggedInAfterTheScreenCloses(login, reg, "new2");
	}

	@Test
	public void emptyAddressIsRefusedAndFailedRepliesKeepTheScreen() {
		LoginActivity login = LoginFlow.loginScreen();
		Activity reg = addressStep(login, R.id.tv_forget);
		((EditText) reg.findViewById(R.id.et_qr_code)).setText("");
		// An empty gateway id must be refused with a toast, and the screen must not reach the
		// password step.
		reg.findViewById(R.id.btn_qr_ok).performClick();
		Wait.until("idle", () -> true);
		assertEquals(app.getString(R.string.register_renter_qradd), ShadowToast.getTextOfLatestToast());
		assertNull(reg.findViewById(R.id.et_pw));

		// a reset for a phone the gateway does not know, then a registration of one it knows
		toPasswords(reg, LoginFlow.GW);
		tapRegister(reg, "pw", "pw");
		String findFailure = app.getString(R.string.register_find_failure);
		Wait.until("the refusal", () -> findFailure.equals(ShadowToast.getTextOfLatestToast()));
		// A refused reply must leave the screen open.
		assertFalse(reg.isFinishing());

		GatewayServer.addAccount(LoginFlow.GW, PHONE, "old", "456789", 0);
		// A second register screen is opened from the same login screen, now for a phone the
		// gateway already knows.
		Activity again = addressStep(login, R.id.tv_new);
		toPasswords(again, LoginFlow.GW);
		tapRegister(again, "pw", "pw");
		String reFailure = app.getString(R.string.register_re_failure);
		Wait.until("the refusal", () -> reFailure.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	/** Taps tv_new or tv_forget, types the phone number and the SMS code it was sent: the gateway address step. */
	static Activity addressStep(LoginActivity login, int link) {
		login.findViewById(link).performClick();
		Activity a = LoginFlow.next();
		((EditText) a.findViewById(R.id.et_phonenumber)).setText(PHONE);
		a.findViewById(R.id.btn_getMessage).performClick();
		// The code field appears only after the SMS request is accepted.
		Wait.until("message step", () -> a.findViewById(R.id.et_verification_code) != null);
		((EditText) a.findViewById(R.id.et_verification_code)).setText(SmsCodeService.codeFor(PHONE));
		a.findViewById(R.id.btn_submit).performClick();
		Wait.until("address step", () -> a.findViewById(R.id.et_qr_code) != null);
		return a;
	}

	/** Types the gateway id (null: keeps the scanned one) and taps OK: the password step. */
	static void toPasswords(Activity a, String gw) {
		if (gw != null) {
			((EditText) a.findViewById(R.id.et_qr_code)).setText(gw);
		}
		a.findViewById(R.id.btn_qr_ok).performClick();
		// et_pw appears only once the gateway id is accepted.
		Wait.until("password step", () -> a.findViewById(R.id.et_pw) != null);
	}

	static void tapRegister(Activity a, String pwd, String again) {
		((EditText) a.findViewById(R.id.et_pw)).setText(pwd);
		((EditText) a.findViewById(R.id.et_rpw)).setText(again);
		// Both fields are filled before the tap; the screen compares them itself.
		a.findViewById(R.id.btn_ggbyregister).performClick();
	}

	/** The screen's result reaches the login screen, which shows the stored account; its login reaches the main screen. */
	void loggedInAfterTheScreenCloses(LoginActivity login, Activity reg, String pwd) {
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// The register screen's result is delivered by hand. The login screen must then fill in
		// gateway, name and password from it.
		shadowOf(login).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(LoginFlow.GW, text(login, R.id.et_mac));
		assertEquals(PHONE, text(login, R.id.et_name));
		assertEquals(pwd, text(login, R.id.et_pwd));
		// The login must land on MainActivity, with PHONE as the current user.
		assertTrue(LoginFlow.login(login, LoginFlow.GW, PHONE, pwd) instanceof MainActivity);
		assertEquals(PHONE, ReplaceAppliction.user.getUser_name());
	}

	/** The stand-in's secondary password of the gateway's account name. */
	static String secPwd(String name) {
		// Takes the first user row whose user_name matches. get throws when no row matches, which
		// fails the test.
		return GatewayServer.rows(LoginFlow.GW, "user").stream().filter(u -> name.equals(u.get("user_name").getAsString()))
				.findFirst().get().get("user_sec_pwd").getAsString();
	}

	static String text(Activity a, int id) {
		// Untrimmed, unlike MusicTest.text, so the assertions compare the text exactly as shown.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
