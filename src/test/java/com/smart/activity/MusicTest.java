/*
 * Drives the music screens end to end against a local GatewayServer. Each test logs in through
 * LoginFlow, seeds songs on the gateway and walks from the main menu into MusicActivity, and
 * sometimes on into MusicActivityTwo or MusicSearchActivity. Most steps go through act, which taps
 * a view, polls the gateway's player JSON until it holds the change, and only then polls the
 * screen until it shows the result, so both ends of each round trip are checked in order.
 * openPlayer sets the fields main, player and list, which later helpers and assertions share, and
 * tearDown calls LoginFlow.stop after every test.
 */
package com.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.LoginFlow;
import com.smart.Wait;
import com.smart.entity.Music;
import com.smart.model.MyDbUtils;
import com.standin.gateway.GatewayServer;
import com.welladex.neuterVersion.R;

/** Play music on the gateway (main screen menu music -> FyzActivity -> MusicActivity) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	/**
	 * Added to the gateway in this order. The assertions expect gateway ids 1, 2 and 3 in the same
	 * order, so SONGS[1] is id 2.
	 */
	static final String[] SONGS = { "Blue Moon.mp3", "Hey Jude.mp3", "Clair de Lune.mp3" };
	/**
	 * Set by openPlayer. closedScreensEndTheirProgressThreads reuses main to reopen the menu after
	 * the music screens close.
	 */
	MainActivity main;
	MusicActivity player;
	ListView list;

	@After
	public void tearDown() {
		// As an @After method this runs even when a test fails.
		LoginFlow.stop();
	}

	/** Logs in, seeds the songs, taps menu "music" and then "fyz": the player with the gateway's song list. */
	void openPlayer(Music... kept) throws Exception {
		main = LoginFlow.mainScreen();
		// Each song is given a length of 200 seconds, which the player later shows as a total time
		// of 03:20.
		for (String s : SONGS)
			GatewayServer.addSong(LoginFlow.GW, s, 200);
		// Kept songs go only into the app's local database, never to the gateway, so the phone
		// lists songs that the gateway lacks.
		for (Music m : kept)
			MyDbUtils.saveObject(m);
		((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 4, 4);// "music", 5th row of each menu
		// LoginFlow.next returns the activity that was just started; in FyzActivity the fyz view
		// opens the player.
		LoginFlow.next().findViewById(R.id.fyz).performClick();
		player = (MusicActivity) LoginFlow.next();
		list = player.findViewById(R.id.lv_listview);
		// The list fills asynchronously, so this waits for at least the seeded songs. Kept local
		// songs can make the count larger.
		Wait.until("the song list", () -> list.getAdapter().getCount() >= SONGS.length);
	}

	/** Taps, waits for the stand-in's player to hold the change and for the screen to show its answer. */
	static void act(String what, Runnable tap, Predicate<JsonObject> gateway, BooleanSupplier shown) {
		// The gateway is checked before the screen, so a screen change is only accepted once the
		// gateway's player already holds the new state.
		tap.run();
		Wait.until(what + " on the gateway", () -> gateway.test(GatewayServer.player(LoginFlow.GW)));
		Wait.until(what + " shown", shown);
	}

	/**
	 * Gson's get returns null for a field the JSON lacks, so a missing field throws here rather
	 * than comparing as zero.
	 */
	static int i(JsonObject o, String f) {
		return o.get(f).getAsInt();
	}

	static String text(Activity a, int id) {
		// Trimmed so that padding in a label does not break the equals checks.
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	static int background(Activity a, int id) {
		// Robolectric records the resource id a drawable was inflated from. This is how the
		// play/pause and mode icons are told apart.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static List<String> names(ListView lv) {
		List<String> n = new ArrayList<>();
		for (int k = 0; k < lv.getAdapter().getCount(); k++)
			n.add(lv.getAdapter().getItem(k).toString());
		return n;
	}

	static void tapRow(ListView lv, String name) {
		// The name must be listed; its index in names is the position that gets clicked.
		int k = names(lv).indexOf(name);
		lv.performItemClick(null, k, k);
	}

	/** The row's delete button, then "OK" in the dialog it opens. */
	static void delete(ListView lv, String name) {
		int k = names(lv).indexOf(name);
		// A row view is built fresh with getView rather than taken from the ListView's children,
		// which Robolectric may not have laid out. The delete view comes with its listener
		// attached.
		lv.getAdapter().getView(k, null, lv).findViewById(R.id.tv_del).performClick();
		// The delete confirmation is the most recent AlertDialog, and its positive button
		// confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static View popup() {
		// The model view shows the source menu as a PopupWindow. This returns that window's
		// content.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void stop(SeekBar bar, int progress) {
		// setProgress alone is not a user drag. The listener's onStopTrackingTouch is called by
		// hand, as when a finger lifts off the bar, because the app sends the value at that
		// moment.
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void playerControlsDriveTheGatewayAndShowItsState() throws Exception {
		openPlayer();
		MusicActivity p = player;
		// Song id 2 must play: the name is shown, 200 seconds appears as 03:20 (3 × 60 + 20), and
		// the switch turns to the pause icon.
		act("play tapped song", () -> tapRow(list, SONGS[1]), g -> i(g, "play") == 1 && i(g, "id") == 2,
				() -> text(p, R.id.m_name).equals(SONGS[1]) && text(p, R.id.tv_alltime).equals("03:20")
						&& background(p, R.id.iv_switch) == R.drawable.music_pause_selecter1);
		// The same switch view toggles play: 1 to 0 here and back to 1 below, swapping the begin
		// and pause icons.
		act("pause", () -> p.findViewById(R.id.iv_switch).performClick(), g -> i(g, "play") == 0,
				() -> background(p, R.id.iv_switch) == R.drawable.music_begin_selecter1);
		act("resume", () -> p.findViewById(R.id.iv_switch).performClick(), g -> i(g, "play") == 1,
				() -> background(p, R.id.iv_switch) == R.drawable.music_pause_selecter1);
		// Next moves the gateway from id 2 to id 3, and previous moves it back to id 2.
		act("next", () -> p.findViewById(R.id.iv_music_next).performClick(), g -> i(g, "id") == 3,
				() -> text(p, R.id.m_name).equals(SONGS[2]));
		act("previous", () -> p.findViewById(R.id.iv_music_up).performClick(), g -> i(g, "id") == 2,
				() -> text(p, R.id.m_name).equals(SONGS[1]));
		SeekBar voice = p.findViewById(R.id.sb_voice_seek0), time = p.findViewById(R.id.sb_seek);
		// The assertions expect the gateway's volume to start at 50 and each button to move it by
		// 10: up gives 60, and down returns it to 50.
		act("volume up", () -> p.findViewById(R.id.iv_voice_up).performClick(), g -> i(g, "voice") == 60,
				() -> voice.getProgress() == 60);
		act("volume down", () -> p.findViewById(R.id.iv_voice_down).performClick(), g -> i(g, "voice") == 50,
				() -> voice.getProgress() == 50);
		// A bar drag sends its exact value, 30, rather than a step.
		act("set volume", () -> stop(voice, 30), g -> i(g, "voice") == 30, () -> voice.getProgress() == 30);
		// Seeks to 90 seconds. The bar is checked with >= because playback can move it past 90
		// once the gateway has answered.
		act("seek", () -> stop(time, 90), g -> i(g, "timenow") == 90, () -> time.getProgress() >= 90);
		// One tap on the mode view must set state 1 on the gateway and show the loop icon.
		act("play order", () -> p.findViewById(R.id.iv_music_mode).performClick(), g -> i(g, "state") == 1,
				() -> background(p, R.id.iv_music_mode) == R.drawable.selecter_music_loop1);
	}

	@Test
	public void songListIsStoredRefreshedSearchedAndShownOnTheListScreen() throws Exception {
		openPlayer();
		assertEquals(List.of(SONGS), names(list));
		// all_num is the count joined to the musics string, for example "3" followed by that text.
		assertEquals(SONGS.length + player.getString(R.string.musics), text(player, R.id.all_num));
		// The fetched list is also stored in the local database, in the gateway's order.
		assertEquals(List.of(SONGS), MyDbUtils.db.findAll(Music.class).stream().map(Music::getName)
				.collect(Collectors.toList()));

		// The song is added only on the gateway, so it can reach the list only through the
		// refresh.
		GatewayServer.addSong(LoginFlow.GW, "Yesterday.mp3", 125);
		player.onRefresh();// what pulling the list down calls
		Wait.until("the refreshed list", () -> names(list).contains("Yesterday.mp3"));

		player.findViewById(R.id.model).performClick();
		// The popup's search row opens MusicSearchActivity.
		popup().findViewById(R.id.ll_search).performClick();
		MusicSearchActivity search = (MusicSearchActivity) LoginFlow.next();
		((EditText) search.findViewById(R.id.et_input)).setText("Yester");
		ListView found = search.findViewById(R.id.lv_search);
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		// Robolectric does not carry a result back between activities on its own, so the search
		// screen's result is handed to the player here.
		shadowOf(player).receiveResult(search.getIntent(), shadowOf(search).getResultCode(),
				shadowOf(search).getResultIntent());
		// Nothing is tapped: the delivered result alone must make the gateway play id 4, the
		// fourth song added.
		act("play the found song", () -> {
		}, g -> i(g, "id") == 4 && i(g, "play") == 1, () -> text(player, R.id.m_name).equals("Yesterday.mp3"));

		player.findViewById(R.id.rl_m_list).performClick();
		MusicActivityTwo two = (MusicActivityTwo) LoginFlow.next();
		ListView twoList = two.findViewById(R.id.lv_listview);
		// The list screen must show the player's rows in the same order and name the song now
		// playing.
		Wait.until("the list screen's songs and song", () -> names(twoList).equals(names(list))
				&& text(two, R.id.m_name0).equals("Yesterday.mp3"));
	}

	@Test
	public void deleteAnswersDoneRefusedAndFailedOnBothScreens() throws Exception {
		// a song kept from an earlier list (the app never prunes its copy) that the gateway no longer has
		openPlayer(new Music(99, "Gone.mp3", 2));
		// Gone.mp3 is in the local database only, with id 99, which the gateway does not know.
		Wait.until("the kept song", () -> names(list).contains("Gone.mp3"));
		delete(list, SONGS[1]);
		Wait.until("deleted from the player", () -> !names(list).contains(SONGS[1]));
		// The toast is the text the app shows when a delete succeeds.
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// Song id 1 now plays. Only the gateway state matters for this step, so the screen check
		// is always true.
		act("play", () -> tapRow(list, SONGS[0]), g -> i(g, "id") == 1 && i(g, "play") == 1, () -> true);
		delete(list, SONGS[0]);
		// The song that is playing must be refused, which shows up as the app's refusal toast.
		Wait.until("refused", () -> "改音乐正在播放，不能删除".equals(ShadowToast.getTextOfLatestToast()));
		delete(list, "Gone.mp3");
		// Deleting a song the gateway lacks must give the failure toast.
		Wait.until("failed", () -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));

		// both screens' receivers take the answer to a delete made on the list screen
		player.findViewById(R.id.rl_m_list).performClick();
		ListView twoList = LoginFlow.next().findViewById(R.id.lv_listview);
		Wait.until("the list screen's songs", () -> names(twoList).equals(names(list)));
		// A delete made on the list screen must update both screens, since each one receives the
		// gateway's answer.
		delete(twoList, SONGS[2]);
		Wait.until("deleted from both screens", () -> !names(twoList).contains(SONGS[2])
				&& !names(list).contains(SONGS[2]));
		// The gateway keeps only SONGS[0]: SONGS[1] and SONGS[2] were deleted, and SONGS[0] was
		// refused while it played.
		assertEquals(List.of(SONGS[0]), GatewayServer.rows(LoginFlow.GW, "music").stream()
				.map(r -> r.get("name").getAsString()).collect(Collectors.toList()));
		// Gone.mp3 stays locally because its delete failed. Both lists are sorted because their
		// order is not part of the check.
		List<String> kept = List.of(SONGS[0], "Gone.mp3");
		assertEquals(kept, MyDbUtils.db.findAll(Music.class).stream().map(Music::getName).sorted()
				.collect(Collectors.toList()));
		assertEquals(kept, names(list).stream().sorted().collect(Collectors.toList()));
	}

	@Test
	public void sourceChangeSwitchesTheGatewayAndTheScreen() throws Exception {
		openPlayer();
		View usb = player.findViewById(R.id.rl_mode_usb0), others = player.findViewById(R.id.ll_mode_others);
		// AUX must set mode 1, hide the USB block, show the other one, and put the audio-in text
		// in all_num in place of the song count.
		act("AUX", () -> source(R.id.ll_fm), g -> i(g, "mode") == 1,
				() -> text(player, R.id.model).equals("AUX") && others.getVisibility() == View.VISIBLE
						&& usb.getVisibility() == View.GONE
						&& text(player, R.id.all_num).equals(player.getString(R.string.str_music_audioin)));
		// DLNA must set mode 3 and show its own toast.
		act("DLNA", () -> source(R.id.ll_dlna), g -> i(g, "mode") == 3,
				() -> player.getString(R.string.str_music_dlna).equals(ShadowToast.getTextOfLatestToast())
						&& text(player, R.id.model).equals("DLNA") && usb.getVisibility() == View.GONE);
		// While in DLNA, the reopened popup hides its search row.
		assertEquals(View.GONE, popupAfterOpening().findViewById(R.id.ll_search).getVisibility());

		// This song is added while the source is DLNA. It appearing after the switch to SD/USB
		// shows that the switch reloads the list.
		GatewayServer.addSong(LoginFlow.GW, "Yesterday.mp3", 125);
		act("SD/USB", () -> source(R.id.ll_sd), g -> i(g, "mode") == 2,
				() -> text(player, R.id.model).equals("SD/USB") && usb.getVisibility() == View.VISIBLE
						&& names(list).contains("Yesterday.mp3"));
	}

	@Test
	public void otherPlayerNeitherInstalledNorInAStoreKeepsTheScreen() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing opens the store link
		// Built directly with Robolectric, without logging in, since only this screen's own
		// reaction is checked.
		FyzActivity f = Robolectric.buildActivity(FyzActivity.class).setup().get();
		f.findViewById(R.id.other_fyz).performClick();
		// Exactly one toast is shown, and the screen must stay open.
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(f.isFinishing());
	}

	/** Volume (key, button, bar), next and previous on both screens before the gateway has answered, with no songs. */
	@Test
	public void keysBeforeTheGatewayReportsItsTrackAndWithNoSongs() throws Exception {
		MainActivity main = LoginFlow.mainScreen(); // the gateway has no songs
		Activity[] screens = new Activity[2];
		synchronized (GatewayServer.class) { // it answers nothing while the screens open and the keys are pressed
			((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 4, 4);
			LoginFlow.next().findViewById(R.id.fyz).performClick();
			screens[0] = LoginFlow.next();
			screens[0].findViewById(R.id.rl_m_list).performClick();
			screens[1] = LoginFlow.next();
			for (Activity a : screens) {
				// Each screen gets a volume key press, the down button and a bar drag to 30, then
				// next and previous, all while the gateway is held.
				a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
				a.findViewById(R.id.iv_voice_down).performClick();
				stop(a.findViewById(R.id.sb_voice_seek0), 30);
				a.findViewById(R.id.iv_music_next).performClick();
				a.findViewById(R.id.iv_music_up).performClick();
			}
		}
		// Once the gateway answers again, the last volume sent, 30, must reach the gateway and
		// both bars.
		Wait.until("the volume on the gateway and both screens", () -> i(GatewayServer.player(LoginFlow.GW), "voice") == 30
				&& ((SeekBar) screens[0].findViewById(R.id.sb_voice_seek0)).getProgress() == 30
				&& ((SeekBar) screens[1].findViewById(R.id.sb_voice_seek0)).getProgress() == 30);
		String log = GatewayServer.opLog(LoginFlow.GW);
		// The op log must hold the 4608/6 and 4608/7 entries and neither 4608/4 nor 4608/5. The
		// log itself is the failure message.
		assertTrue(log, log.contains(" 4608/6") && log.contains(" 4608/7") && !log.contains(" 4608/4")
				&& !log.contains(" 4608/5"));
	}

	/** Closing the player and the list screen while the gateway's player is paused ends their progress threads. */
	@Test
	public void closedScreensEndTheirProgressThreads() throws Exception {
		// Threads already alive are excluded, so that only threads started by the screens are
		// counted.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		openPlayer();
		player.findViewById(R.id.rl_m_list).performClick();
		Activity two = LoginFlow.next();
		List<Thread> progress = new ArrayList<>();
		Wait.until("both screens' progress threads waiting for play", () -> {
			progress.clear();
			Thread.getAllStackTraces().forEach((t, stack) -> {
				// A progress thread is recognised as one that is waiting and has a frame in a
				// class whose name ends in $UpdatePosition. Exactly two are expected, one per
				// screen.
				if (!before.contains(t) && t.getState() == Thread.State.WAITING && Arrays.stream(stack)
						.anyMatch(f -> f.getClassName().endsWith("$UpdatePosition")))
					progress.add(t);
			});
			return progress.size() == 2;
		});
		// iv_left closes each screen, the list screen first because it sits on top.
		two.findViewById(R.id.iv_left).performClick();
		player.findViewById(R.id.iv_left).performClick();
		((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 4, 4);
		LoginFlow.next(); // Android destroys the closed screens
		// Passes only once every captured thread has ended, not just stopped waiting.
		Wait.until("the progress threads' end", () -> progress.stream().noneMatch(Thread::isAlive));
	}

	View popupAfterOpening() {
		// Tapping the model view opens the source popup; popup then returns that latest window.
		player.findViewById(R.id.model).performClick();
		return popup();
	}

	void source(int row) {
		// Used as the tap passed to act, so the gateway and screen checks follow the source
		// change.
		popupAfterOpening().findViewById(row).performClick();
	}
}
