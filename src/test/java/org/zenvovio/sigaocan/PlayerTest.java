/*
 * Opens the player from the menus, then moves the main looper's clock so b03player and
 * b05PlayService run against the shadowed MediaPlayer. mp reads the service's player by
 * reflection, and plays compares its source with a file path or a server address. run advances
 * time, and click presses a button and idles. Before the player opens, helpers set up storage,
 * files already on disk or offline state, because the service chooses at start between streaming,
 * downloading and playing from disk. leave ends both the player and its service before a test
 * opens another book.
 */
package org.zenvovio.sigaocan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The player (and B09mark, c11menu, c12menu): b03player and b05PlayService joined as the app joins them. */
public class PlayerTest extends AppTestBase {

	/**
	 * The player under test, set by book, playList or the first test; click and openMark act on
	 * it.
	 */
	private b03player player;

	private MediaPlayer mp() throws Exception {
		// Reads the private mediaPlayer field of the service currently in playService, so after
		// leave and a new book it is the new service's player.
		Field f = b05PlayService.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(playService.get());
	}

	private static void run(long ms) {
		// Advances the main looper clock by ms and runs everything due in that time; shadowed
		// playback moves on with it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		player.findViewById(id).performClick();
		idle();
	}

	/**
	 * True only while playing, with a data source equal to source wrapped the way Robolectric
	 * records it.
	 */
	private boolean plays(String source) throws Exception {
		return mp().isPlaying() && DataSource.toDataSource(source).equals(shadowOf(mp()).getDataSource());
	}

	/** c01menu's book (its first 2 chapters) opens the player. */
	private void book(int position) {
		// Position 0 is the B01 book and position 1 the B02 book.
		c01menu menu = Robolectric.buildActivity(c01menu.class).setup().get();
		shadowOf(menu.getListView()).performItemClick(position);
		player = openPlayer(shadowOf(menu).getNextStartedActivity());
		idle();
	}

	/** A chapter list played as a menu day plays it (d02menu.play_plist). */
	private void playList(NSArray list) {
		c01menu menu = Robolectric.buildActivity(c01menu.class).setup().get();
		d02menu.play_plist(menu, "0000試聽", list);
		player = openPlayer(shadowOf(menu).getNextStartedActivity());
		idle();
	}

	private NSArray entry(String plist, int i) throws Exception {
		return (NSArray) ((NSArray) PropertyListParser.parse(app.getAssets().open(plist))).objectAtIndex(i);
	}

	private String store() {
		String files = app.getFilesDir().getPath();
		setField("store_extsd_path", files);
		return files;
	}

	/** Storage and saving on, with the chapter's file already in storage. */
	private File onDisk(String path) throws Exception {
		// Turns saving on and creates an empty file at path under storage.
		File mp3 = new File(store(), path);
		setField("saveToSDCard", "1");
		mp3.getParentFile().mkdirs();
		mp3.createNewFile();
		return mp3;
	}

	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Besides clearing the active network, Wi-Fi and mobile are both marked disconnected, so
		// checks by network type find none either.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					false, NetworkInfo.State.DISCONNECTED));
		}
	}

	private Notification[] notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
				.toArray(new Notification[0]);
	}

	@Test
	public void todaysReadingPlaysPausesResumesAndStopsWithNotification() throws Exception {
		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		shadowOf(menu.getListView()).performItemClick(2);
		player = openPlayer(shadowOf(menu).getNextStartedActivity());
		// The menu wrote the day's list to a01toa02.plist; its first entry is the chapter expected
		// to play.
		NSArray first = (NSArray) ((NSArray) PropertyListParser.parse(app.openFileInput("a01toa02.plist"))).objectAtIndex(0);
		// Drops the four-character number in front of the chapter title.
		String chapter = first.objectAtIndex(0).toString().substring(4);
		idle();
		run(5000);
		// Streams from the test server address plus the entry's folder and file.
		assertTrue(plays("http://media.example/" + first.objectAtIndex(2).toString().replace(',', '/')));
		assertEquals(chapter, text(player, R.id.str_title));
		// Five seconds in, the screen shows 00:04 elapsed and 00:55 left.
		assertEquals("00:04", text(player, R.id.str_timeStart));
		assertEquals("-00:55", text(player, R.id.str_timeLeft));
		Notification n = notifications()[0];
		assertEquals("聖經朗讀 - " + field("PlayTitleSTR").substring(4), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(chapter));

		click(R.id.btn_Play);
		run(3000);
		assertFalse(mp().isPlaying());
		// Paused near 5000 ms, it stays there for 3 s; after resuming it reaches about 8000 ms,
		// within 400 ms.
		assertEquals(5000, mp().getCurrentPosition(), 400);
		click(R.id.btn_Play);
		run(3000);
		assertTrue(mp().isPlaying());
		assertEquals(8000, mp().getCurrentPosition(), 400);

		click(R.id.btn_Stop);
		Intent stopped;
		// Every service stop queued by Stop must be for the play service.
		while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
			assertEquals(b05PlayService.class.getName(), stopped.getComponent().getClassName());
		}
		// The service is ended by hand, and its notification must then be gone.
		playService.destroy();
		assertEquals(0, notifications().length);
		click(R.id.btn_Play);
		// Play after Stop starts the service again from index 0.
		assertEquals("0", shadowOf(app).getNextStartedService().getStringExtra("PlayIndexID"));
	}

	@Test
	public void nextAndPreviousWrapAndSeekBarSeeksBothWays() throws Exception {
		book(0);
		// The book has two chapters, so Next from 2 wraps to 1 and Prev from 1 wraps to 2.
		click(R.id.btn_Next);
		run(1000);
		assertTrue(plays("http://media.example/B01/002.mp3"));
		assertEquals("創世記 第2章", text(player, R.id.str_title));
		click(R.id.btn_Next);
		run(1000);
		assertTrue(plays("http://media.example/B01/001.mp3"));
		click(R.id.btn_Prev);
		run(1000);
		assertTrue(plays("http://media.example/B01/002.mp3"));
		assertEquals("創世記 第2章", text(player, R.id.str_title));

		SeekBar bar = player.findViewById(R.id.seekBar);
		// Seeks forward to 40 s, then back to 10 s. After a second of play, each is about 1 s
		// further on, and the elapsed text shows the seek point: 40000 gives '00:40'.
		for (int to : new int[] {40000, 10000}) {
			bar.setProgress(to);
			// The listener is called directly, as for a drag by the user.
			player.onProgressChanged(bar, to, true);
			idle();
			run(1000);
			assertEquals(to + 1000, mp().getCurrentPosition(), 400);
			assertEquals(String.format("00:%02d", to / 1000), text(player, R.id.str_timeStart));
		}
	}

	@Test
	public void speedStepsAreSavedAndAppliedWithinTheirRange() throws Exception {
		book(0);
		click(R.id.btn_SPDDEC);
		click(R.id.btn_SPDDEC);
		// Two steps down from 1.0 give 0.8, stored both as '0.8' and as step '7'.
		assertEquals("Speed: 0.8", text(player, R.id.text_SPEED));
		assertEquals("0.8", field("spinner_PLAY_SPEED_var"));
		assertEquals("7", field("int_PLAY_SPEED"));
		assertEquals(0.8f, mp().getPlaybackParams().getSpeed(), 0.001);
		click(R.id.btn_Next);
		run(1000);
		// The speed carries over to the next chapter.
		assertEquals(0.8f, mp().getPlaybackParams().getSpeed(), 0.001);
		// Fifteen steps up from 0.8 would reach 2.3, but the speed stops at 2.0.
		for (int i = 0; i < 15; i++) {
			click(R.id.btn_SPDINC);
		}
		assertEquals("Speed: 2.0", text(player, R.id.text_SPEED));
		assertEquals(2.0f, mp().getPlaybackParams().getSpeed(), 0.001);
		// Twenty-five steps down from 2.0 would pass zero; the lowest speed kept is 0.1.
		for (int i = 0; i < 25; i++) {
			click(R.id.btn_SPDDEC);
		}
		assertEquals("0.1", field("spinner_PLAY_SPEED_var"));
	}

	@Test
	public void sleepCountAndRepeatOneAreSavedAndObeyedWhenAChapterCompletes() throws Exception {
		book(0);
		// The count button turns the count on at 2, and the speed buttons then step the count
		// instead: +1 and then -2 leave 1, with the speed still 1.0.
		click(R.id.btn_count);
		assertEquals("Count: 2", text(player, R.id.text_count));
		click(R.id.btn_SPDINC);
		click(R.id.btn_SPDDEC);
		click(R.id.btn_SPDDEC);
		assertEquals("Count: 1", text(player, R.id.text_count));
		assertEquals("1", field("spinner_SLEEP_var"));
		assertEquals("Speed: 1.0", text(player, R.id.text_SPEED));
		click(R.id.btn_SPDINC);
		click(R.id.btn_repeat);
		assertEquals("1", field("playMode"));
		// The chapter ends near 60 s and starts over, so at 61 s chapter 1 is about 1 s in. At its
		// next end, playback stops and the service stops itself.
		run(61000);
		assertTrue(plays("http://media.example/B01/001.mp3"));
		assertEquals(1000, mp().getCurrentPosition(), 400);
		run(60000);
		assertFalse(mp().isPlaying());
		assertTrue(shadowOf(playService.get()).isStoppedBySelf());
	}

	/** Back out of the player; the play service that back stops ends, as the device ends it. */
	private void leave() {
		player.onBackPressed();
		playerScreen.pause().stop().destroy();
		playService.destroy();
	}

	@Test
	public void reopenedPlayerStartsWithTheCountOffAndTheSpeedButtonsForSpeed() throws Exception {
		book(0);
		click(R.id.btn_count);
		click(R.id.btn_SPDDEC);   // a count of 1, saved
		leave();
		book(1);
		// The count does not come back after reopening: its text is hidden and the speed buttons
		// change the speed again.
		assertEquals(View.INVISIBLE, player.findViewById(R.id.text_count).getVisibility());
		click(R.id.btn_SPDINC);
		assertEquals("Speed: 1.1", text(player, R.id.text_SPEED));
		run(61000);   // the count is off: the service plays on past the saved count
		assertTrue(plays("http://media.example/B02/002.mp3"));
	}

	@Test
	public void savedRepeatLeavesTheSpeedButtonsForSpeedAndTogglesOff() throws Exception {
		setField("playMode", "1");
		book(0);
		click(R.id.btn_SPDINC);
		assertEquals("Speed: 1.1", text(player, R.id.text_SPEED));
		// With repeat saved, no count is stored.
		assertEquals("", field("spinner_SLEEP_var"));
		click(R.id.btn_repeat);
		assertEquals("0", field("playMode"));
	}

	@Test
	public void downloadResumesItsDownFileWithProgressThenPlaysTheFile() throws Exception {
		String files = store();
		setField("saveToSDCard", "1");
		// 300000 bytes on the server and a 1000-byte '.down' file filled with 7s.
		serve("B01/001.mp3", 300000);
		File down = new File(files, "B01/001.mp3.down");
		down.getParentFile().mkdirs();
		byte[] part = new byte[1000];
		Arrays.fill(part, (byte) 7);
		try (FileOutputStream out = new FileOutputStream(down)) {
			out.write(part);
		}
		book(0);
		File mp3 = new File(files, "B01/001.mp3");
		// Waits until the downloaded file, not the stream, is playing.
		waitFor(() -> plays(mp3.getPath()));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		// The progress dialog ends at 100 and is dismissed.
		assertEquals(100, dialog.getProgress());
		assertFalse(dialog.isShowing());
		assertFalse(down.exists());
		byte[] got = Files.readAllBytes(mp3.toPath());
		assertEquals(300000, got.length);
		// The first 1000 bytes are the old 7s and byte 1000 is the server's 0, so the download
		// went on from the partial length instead of starting over.
		assertArrayEquals(part, Arrays.copyOf(got, 1000));
		assertEquals(0, got[1000]);
	}

	@Test
	public void batchModeDownloadsTheWholeListBeforePlaying() throws Exception {
		String files = store();
		setField("saveToSDCard_bat", "1");
		serve("B01/001.mp3", 3000);
		serve("B01/002.mp3", 4000);
		book(0);
		// In batch mode, playback waits until both chapters are on disk, then plays chapter 1 from
		// storage.
		waitFor(() -> mp().isPlaying());
		assertEquals(4000, new File(files, "B01/002.mp3").length());
		assertTrue(plays(files + "/B01/001.mp3"));
	}

	@Test
	public void batchModeWithoutAStorageFolderPlaysFromTheServer() throws Exception {
		// A storage path that does not exist makes batch mode stream instead.
		setField("store_extsd_path", store() + "/none");
		setField("saveToSDCard_bat", "1");
		book(0);
		run(1000);
		assertTrue(plays("http://media.example/B01/001.mp3"));
	}

	@Test
	public void aServerWithoutALengthStillGivesTheWholeChapter() throws Exception {
		String files = store();
		setField("saveToSDCard", "1");
		serve("B01/001.mp3", 300000);
		server.plain = true;
		book(0);
		waitFor(() -> plays(files + "/B01/001.mp3"));
		assertEquals(300000, new File(files, "B01/001.mp3").length());
	}

	@Test
	public void chapterOnDiskPlaysWithoutNetworkOrServer() throws Exception {
		File mp3 = onDisk("B01/001.mp3");
		offline();
		book(0);
		// Plays at once from the empty file on disk, with no clock advanced.
		assertTrue(plays(mp3.getPath()));
	}

	@Test
	public void chapterThatNeedsNoDownloadIsNotReportedAsFailed() throws Exception {
		List<String> reported = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Collects each 'buffering' extra of the buffer broadcast; '3' must not be among
				// them after 12 s of streaming.
				reported.add(intent.getStringExtra("buffering"));
			}
		}, new IntentFilter("org.zenvovio.sigaocan.broadcastbuffer"));
		book(0);   // streamed, online
		run(12000);
		assertTrue(mp().isPlaying());
		assertFalse(reported.toString(), reported.contains("3"));
	}

	@Test
	public void withoutNetworkAChapterToDownloadIsRefused() throws Exception {
		store();
		setField("saveToSDCard", "1");
		offline();
		book(0);
		// Saving is on but there is no network, so the player shows the no-network toast, plays
		// nothing and posts no notification.
		assertEquals("網路未連線", ShadowToast.getTextOfLatestToast());
		assertFalse(mp().isPlaying());
		assertEquals(0, notifications().length);
		player.onBackPressed();
		shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);   // as the device does for a service never bound
		playerScreen.pause().stop().destroy();
	}

	/** The play service's download attempt, or null without one. */
	private Object attempt() {
		// Reads the service's private download_Asy field.
		return ReflectionHelpers.getField(playService.get(), "download_Asy");
	}

	private boolean attemptBack() {
		// True once that download task has finished.
		return ((AsyncTask<?, ?, ?>) attempt()).getStatus() == AsyncTask.Status.FINISHED;
	}

	@Test
	public void fileMissingOnServerIsRetriedUntilServed() throws Exception {
		String files = store();
		setField("saveToSDCard", "1");
		book(0);
		// Three rounds: each attempt finishes without a file, nothing plays and B01 stays empty.
		// 500 ms on the clock starts the next attempt, and it is given only after the first two
		// rounds.
		for (int i = 0; i < 3; i++) {
			await(this::attemptBack);   // the attempt in flight found no file; the next one waits 500 ms on the clock
			assertFalse(mp().isPlaying());
			assertEquals(0, new File(files, "B01").list().length);
			if (i < 2) {
				run(500);
			}
		}
		serve("B01/001.mp3", 5000);   // only between two attempts
		// The attempt after the file is served downloads it and plays it from storage.
		waitFor(() -> plays(files + "/B01/001.mp3"));
	}

	@Test
	public void retriesOfAMissingFileEndWhenAnotherChapterPlaysOrThePlayerLeaves() throws Exception {
		// Chapter 2 is on disk; chapter 1 is never served, so its download keeps failing.
		File second = onDisk("B01/002.mp3");
		book(0);
		await(this::attemptBack);
		click(R.id.btn_Next);   // chapter 2 plays from storage
		run(2000);
		assertTrue(plays(second.getPath()));
		assertNull(attempt());   // and chapter 1 is tried no more
		click(R.id.btn_Prev);
		await(this::attemptBack);
		// Keeps the last attempt. After leaving and 2 s more the field still holds it, so no new
		// attempt was made.
		Object last = attempt();
		leave();
		run(2000);
		assertSame(last, attempt());
	}

	@Test
	public void serviceRestartedByTheSystemWithoutAnIntentPlaysTheList() throws Exception {
		book(0);
		leave();
		// A new service built without an intent, then given a null intent with START_FLAG_RETRY;
		// it must find and play the saved list on its own.
		playService = Robolectric.buildService(b05PlayService.class).create();
		playService.get().onStartCommand(null, Service.START_FLAG_RETRY, 1);   // sticky: the process was ended
		run(1000);
		assertTrue(plays("http://media.example/B01/001.mp3"));
	}

	@Test
	public void notificationUpdateBroadcastPostsTheNotification() throws Exception {
		book(0);
		app.sendBroadcast(new Intent("org.zenvovio.sigaocan.ACTION_UPDATE_NOTIFICATION"));
		idle();
		// The broadcast makes notification id 0 appear.
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
	}

	@Test
	public void textButtonOffersPurchaseAndOpensTheDemoBooksOnly() throws Exception {
		// A made-up fourth entry in the three-part shape: title, 'URL_' address, and folder and
		// file.
		NSArray noText = new NSArray(3);
		noText.setValue(0, "0041馬可福音 第1章");
		noText.setValue(1, "URL_http://SERVERIP2/B41/001.mp3");
		noText.setValue(2, "B41,001.mp3");
		// Chapter 1 of books 01, 40 and 02, then the made-up entry; the mark button is hidden for
		// this list.
		playList(new NSArray(entry("tra_book_01.plist", 0), entry("tra_book_40.plist", 0), entry("tra_book_02.plist", 0), noText));
		assertEquals(View.INVISIBLE, player.findViewById(R.id.btn_mark_pt).getVisibility());
		// For each of the first three entries, the text button shows the demo toast and a buy
		// dialog whose OK starts B06BuyShowText. b04ShowText opens only for the first two, the
		// demo books.
		for (int i = 0; i < 3; i++) {
			click(R.id.btn_Advr);
			assertEquals("試看版：僅開放創世記與馬太福音", ShadowToast.getTextOfLatestToast());
			Intent text = shadowOf(player).getNextStartedActivity();
			assertEquals(i < 2 ? b04ShowText.class.getName() : null, text == null ? null : text.getComponent().getClassName());
			AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
			buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(B06BuyShowText.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
			click(R.id.btn_Next);
		}
		// On the fourth entry the text button is hidden, and a click shows the no-text toast.
		assertEquals(View.INVISIBLE, player.findViewById(R.id.btn_Advr).getVisibility());
		click(R.id.btn_Advr);
		assertEquals("本章沒有經文內容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hymnOpensItsTextsAndOtherTextWithoutStorageSaysSo() throws Exception {
		setField("store_extsd_path", "0");
		playList(new NSArray(entry("taiyou.plist", 0), entry("tra_book_01.plist", 0)));
		click(R.id.btn_Advr);
		Intent hymn = shadowOf(player).getNextStartedActivity();
		// The hymn's text opens c12menu with its title and lyrics.
		assertEquals(c12menu.class.getName(), hymn.getComponent().getClassName());
		c12menu screen = Robolectric.buildActivity(c12menu.class, hymn).setup().get();
		assertEquals("台語詩歌 第1首", text(screen, R.id.title_txt));
		assertEquals("台語詩歌 第1首\n\n第一段歌詞", text(screen, R.id.text_about));
		click(R.id.btn_Next);
		// The next entry, book 01, needs storage for its text, so a toast is shown and no screen
		// opens.
		click(R.id.btn_Advr);
		assertEquals("未設定儲存空間", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	/** The player's mark button opens B09mark on the playing chapter. */
	private B09mark openMark() {
		player.findViewById(R.id.btn_mark_pt).performClick();
		return Robolectric.buildActivity(B09mark.class, shadowOf(player).getNextStartedActivity()).setup().get();
	}

	@Test
	public void markPlayJumpsBackFromTheEndPointToTheStartPoint() throws Exception {
		book(0);
		run(5000);
		B09mark mark = openMark();
		assertEquals("創世記 第1章", text(mark, R.id.title_txt));
		// Children of the mark bar: 1 sets the start point, 2 the end point, and 3 turns mark play
		// on and off.
		ViewGroup buttons = (ViewGroup) mark.findViewById(R.id.text_mark).getParent();
		buttons.getChildAt(1).performClick();
		run(10000);
		buttons.getChildAt(2).performClick();
		// Start set at about 4 s and end at about 15 s.
		assertEquals("0:15  [ 0:04 - 0:15 ]", text(mark, R.id.text_mark));
		buttons.getChildAt(3).performClick();
		run(2000);
		assertTrue(mp().isPlaying());
		int back = mp().getCurrentPosition();
		// Turning mark play on at about 15 s jumps back to the start, so 2 s later the position is
		// between 4.8 and 8 s.
		assertTrue(back > 4800 && back < 8000);
		buttons.getChildAt(3).performClick();
		run(10000);
		// With mark play off, playback runs past the end point.
		assertTrue(mp().getCurrentPosition() > 15000);
	}

	@Test
	public void leavingThePlayerTurnsMarkPlayOff() throws Exception {
		book(0);
		run(5000);
		B09mark mark = openMark();
		ViewGroup buttons = (ViewGroup) mark.findViewById(R.id.text_mark).getParent();
		buttons.getChildAt(1).performClick();
		run(5000);
		buttons.getChildAt(2).performClick();
		buttons.getChildAt(3).performClick();
		leave();
		book(1);
		run(15000);
		assertTrue(plays("http://media.example/B02/001.mp3"));
		// In the new book it plays straight on to about 15 s with no jump back, and the mark play
		// box is unchecked.
		assertEquals(15000, mp().getCurrentPosition(), 1500);
		assertFalse(((CheckBox) openMark().findViewById(R.id.chk_mark_play)).isChecked());
	}
}
