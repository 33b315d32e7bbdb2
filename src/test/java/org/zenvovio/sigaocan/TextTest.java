/*
 * Runs b04ShowText as a user reaches it: launcher, the plan's months, January's days, day 1 in the
 * player, then the player's text button, which downloads fonts and prepares version databases
 * before listing the chapter. serveFonts fills the served folder that server answers from with
 * copies of twu.ttf under every name in FONTS, so any downloaded font can be compared byte for
 * byte with font. setField and field write and read the app's settings, while idle and await drive
 * the main looper until a condition holds. The tests also cover the C03LangFour settings,
 * long-press copying and collecting into user_note.db listed by B10note, playback controls tied to
 * the play service, refused storage, and resumed or failed downloads.
 */
package org.zenvovio.sigaocan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import audio.AudioServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The text screen, its settings C03LangFour and the verse collection B10note, opened from the player as a user does. */
public class TextTest extends AppTestBase {

	/**
	 * Every name is served with twu.ttf's bytes, so each file the app downloads must equal font
	 * exactly.
	 */
	static final String[] FONTS = {"DFSongSd.ttf", "LucidaGrande.ttc", "InaiMathi.ttf", "Defadroid.ttf", "mylai.ttf", "ZawgyiOne.ttf", "Hanuman.ttf"};
	/**
	 * GEN and MAT are the title texts of day 1's two chapters; GEN1 and KJV1 are verse 1 of
	 * Genesis 1 in each version.
	 */
	static final String GEN = "創世記 第1章", MAT = "馬太福音 第1章", GEN1 = "起初，神創造天地。", KJV1 = "In the beginning God created the heaven and the earth.";
	byte[] font;
	b03player player;

	/** The fonts on the stand-in server. */
	private void serveFonts() throws Exception {
		// A path relative to the working directory, so the tests must run from the module folder.
		font = Files.readAllBytes(new File("src/main/assets/bibledb/twu.ttf").toPath());
		for (String f : FONTS) {
			// A request for bible_datatable/<name> finds the file here.
			File t = new File(served, "bible_datatable/" + f);
			t.getParentFile().mkdirs();
			Files.write(t.toPath(), font);
		}
	}

	/** The fonts on the stand-in server, the storage setting, then the launcher -> the plan's months -> January's days. */
	private d02menu january(String store) throws Exception {
		serveFonts();
		// Set before the launcher starts, so every screen from there on reads this storage path.
		setField("store_extsd_path", store);
		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		// Launcher row 1 opens the months; the null view is accepted because only position and id
		// are used.
		menu.getListView().performItemClick(null, 1, 1);
		// next(menu) takes the intent the click started, so the months screen receives its extras.
		d01menu months = Robolectric.buildActivity(d01menu.class, next(menu)).setup().get();
		months.getListView().performItemClick(null, 0, 0);
		return Robolectric.buildActivity(d02menu.class, next(months)).setup().get();
	}

	/** Day 1 (Genesis 1, Matthew 1) in the player. */
	private void openDay1(String store) throws Exception {
		d02menu days = january(store);
		days.getListView().performItemClick(null, 0, 0);
		player = openPlayer(next(days));
	}

	/** The player's text button, then the text screen until its list shows. */
	private ActivityController<b04ShowText> openText() throws Exception {
		ActivityController<b04ShowText> c = startText();
		// The list adapter is set only once file preparation has finished in the background.
		await(() -> c.get().getListAdapter() != null);
		return c;
	}

	/** The player's text button and the text screen it opens, still preparing its files. */
	private ActivityController<b04ShowText> startText() {
		player.findViewById(R.id.btn_Advr).performClick();
		Intent intent;
		while (!(intent = next(player)).getComponent().getClassName().endsWith("b04ShowText")) ;
		// setup alone returns while files are still being prepared; openText adds the wait.
		return Robolectric.buildActivity(b04ShowText.class, intent).setup();
	}

	private static Intent next(Activity a) {
		// getNextStartedActivity consumes the intent, so each started screen is returned once,
		// then null.
		return shadowOf(a).getNextStartedActivity();
	}

	private static TextView row(Activity a, int i) {
		ListView list = ((b04ShowText) a).getListView();
		// A null convertView makes the adapter build a fresh row whose text, colours and typeface
		// can be read without layout.
		return (TextView) list.getAdapter().getView(i, null, list);
	}

	private File store() {
		// The app's files folder serves as storage; freshInstallKeepsText… shows it is also where
		// the app stores with no setting made.
		return app.getFilesDir();
	}

	@Test
	public void textButtonPreparesFilesAndShowsTheChapter() throws Exception {
		// VERLANG_2 "2" adds KJV as the second version, and FONTSTYLE_2 "1" gives it the
		// white-on-black rows checked below.
		setField("VERLANG_2", "2");
		setField("FONTSTYLE_2", "1");
		openDay1(store().getPath());
		b04ShowText text = openText().get();
		assertEquals(app.getString(R.string.str_b03_demo), ShadowToast.getTextOfLatestToast());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The progress dialog has been dismissed by the time the list shows.
		assertFalse(progress.isShowing());
		File db = new File(store(), "bibledb");
		for (String f : FONTS) {
			assertArrayEquals(f, font, Files.readAllBytes(new File(db, f).toPath()));
		}
		assertArrayEquals(font, Files.readAllBytes(new File(db, "twu.ttf").toPath()));
		assertTrue(new File(db, "CUV.sqlite").exists() && new File(db, "KJV.sqlite").exists());
		assertEquals(GEN, ((TextView) text.findViewById(R.id.title_txt)).getText().toString());
		// Genesis 1 has 31 verses and both versions interleave: row 0 is CUV verse 1, row 1 KJV
		// verse 1, row 2 CUV verse 2, giving 31 × 2 = 62 rows.
		assertEquals(62, text.getListAdapter().getCount());   // the two versions verse by verse
		TextView first = row(text, 0), kjv = row(text, 1);
		assertEquals("1  " + GEN1, first.getText().toString());
		assertEquals(0xFF000000, first.getCurrentTextColor());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) first.getBackground()).getColor());
		assertEquals("twu.ttf", shadowOf(first.getTypeface()).getFontDescription().getFamilyName());
		assertEquals("1  " + KJV1, kjv.getText().toString());
		assertEquals(0xFFFFFFFF, kjv.getCurrentTextColor());
		assertEquals(0xFF000000, ((ColorDrawable) kjv.getBackground()).getColor());
		assertEquals("2  地是空虛混沌，淵面黑暗；神的靈運行在水面上。", row(text, 2).getText().toString());
	}

	@Test
	public void langFourChoicesAreWhatTheTextShowsNext() throws Exception {
		openDay1(store().getPath());
		ActivityController<b04ShowText> c = openText();
		// Options item 0 starts C03LangFour.
		shadowOf(c.get()).clickMenuItem(0);
		C03LangFour lang = Robolectric.buildActivity(C03LangFour.class, next(c.get())).setup().get();
		// The text screen is stopped as it would be behind the settings, so restart and resume
		// make it rebuild its list.
		c.pause().stop();
		LinearLayout spinners = lang.findViewById(R.id.layout_lang);
		// Spinners are every second child of the layout (indices 1, 3, … 17). Traced through the
		// asserts: position 1 on the first spinner stores "2", position 1 on the second stores
		// "1", position 3 on the sixth stores FONTSTYLE_2 "3", and position 6 on the ninth stores
		// FONT_SIZE "24".
		int[] choice = {1, 1, 0, 0, 0, 3, 0, 0, 6};   // KJV, then 和合本; style 3 for version 2; size 24
		for (int i = 0; i < choice.length; i++) {
			((Spinner) spinners.getChildAt(2 * i + 1)).setSelection(choice[i]);
		}
		// Lets the selection listeners run and save the settings.
		idle();
		assertEquals("2", field("VERLANG_1"));
		assertEquals("1", field("VERLANG_2"));
		assertEquals("0", field("VERLANG_3"));
		assertEquals("3", field("FONTSTYLE_2"));
		assertEquals("24", field("FONT_SIZE"));
		// The old adapter is kept so await waits for the one built on resume.
		Object before = c.get().getListAdapter();
		c.restart().resume();
		await(() -> c.get().getListAdapter() != before);
		// Still 62 rows, but now KJV comes first and CUV second, drawn with FONTSTYLE_2 3 (yellow
		// on navy) at size 24.
		assertEquals(62, c.get().getListAdapter().getCount());
		assertEquals("1  " + KJV1, row(c.get(), 0).getText().toString());
		TextView cuv = row(c.get(), 1);
		assertEquals("1  " + GEN1, cuv.getText().toString());
		assertEquals(0xFFFFFF00, cuv.getCurrentTextColor());
		assertEquals(0xFF000080, ((ColorDrawable) cuv.getBackground()).getColor());
		assertEquals(24f, cuv.getTextSize(), 0.01);
	}

	/**
	 * The listener is called directly with the row as both position and id, then the dialog's
	 * action item is chosen. Actions seen below: 0 copies the row's verse, 1 copies the verse in
	 * both versions, 2 copies the whole chapter, 3 collects the row's verse, and 4 collects the
	 * verse in both versions.
	 */
	private void longPress(b04ShowText text, int row, int action) {
		ListView list = text.getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listExample)).performItemClick(null, action, action);
		idle();
	}

	private String clip() {
		return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void longPressCopiesAndCollectsAndTheCollectionListsIt() throws Exception {
		setField("VERLANG_2", "2");
		openDay1(store().getPath());
		b04ShowText text = openText().get();
		String gen2 = "地是空虛混沌，淵面黑暗；神的靈運行在水面上。";
		String kjv2 = "And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.";
		// Rows alternate versions, so row 3 is KJV verse 2, and action 0 copies its reference and
		// text joined by "\r\n".
		longPress(text, 3, 0);
		assertEquals("創世記 第1章2節\r\n" + kjv2, clip());
		longPress(text, 3, 1);
		// With action 1 the reference ends in "\n", while each version ends in "\r\n".
		assertEquals("創世記 第1章2節\n" + gen2 + "\r\n" + kjv2 + "\r\n", clip());
		longPress(text, 3, 2);
		// Action 2 starts every verse block with "\r\n" and holds both versions, from verse 1
		// through verse 31.
		assertTrue(clip().startsWith("\r\n創世記 第1章1節\r\n" + GEN1 + "\r\n" + KJV1 + "\r\n\r\n創世記 第1章2節\r\n" + gen2));
		assertTrue(clip().endsWith("31節\r\n神看著一切所造的都甚好。有晚上，有早晨，是第六日。\r\nAnd God saw every thing that he had made, and, behold, it was very good. And the evening and the morning were the sixth day.\r\n"));
		// Action 3 on row 0 adds one entry (CUV verse 1); action 4 on row 3 adds two (verse 2 in
		// both versions), so 1 + 2 = 3 entries are listed.
		longPress(text, 0, 3);
		longPress(text, 3, 4);
		assertTrue(new File(store(), "user_note.db").exists());
		text.findViewById(R.id.btn_verse_note).performClick();
		B10note note = Robolectric.buildActivity(B10note.class, next(text)).setup().get();
		ListView list = note.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("創世記 第1章1節\n" + GEN1, list.getAdapter().getItem(0));
		assertEquals("創世記 第1章2節\n" + gen2, list.getAdapter().getItem(1));
		assertEquals("創世記 第1章2節\n" + kjv2, list.getAdapter().getItem(2));
	}

	private MediaPlayer media() {
		// Reads the play service's mediaPlayer field by reflection.
		return ReflectionHelpers.getField(playService.get(), "mediaPlayer");
	}

	@Test
	public void prevNextPlayPauseAndSeekBarWorkWithThePlayService() throws Exception {
		openDay1(store().getPath());
		b04ShowText text = openText().get();
		TextView title = text.findViewById(R.id.title_txt);
		// Here only one version is set, so Matthew 1's 25 verses give 25 rows, not 50.
		text.findViewById(R.id.btn_Prev).performClick();   // from the first chapter back to the last
		idle();
		assertEquals(MAT, title.getText().toString());
		assertEquals(25, text.getListAdapter().getCount());
		assertEquals("1  亞伯拉罕的後裔，大衛的子孫，耶穌基督的家譜：", row(text, 0).getText().toString());
		// The service switched its audio along with the text.
		assertEquals(DataSource.toDataSource("http://media.example/B40/001.mp3"), shadowOf(media()).getDataSource());
		text.findViewById(R.id.btn_Next).performClick();   // and on to the first again
		idle();
		assertEquals(GEN, title.getText().toString());
		assertEquals("1  " + GEN1, row(text, 0).getText().toString());
		assertEquals(DataSource.toDataSource("http://media.example/B01/001.mp3"), shadowOf(media()).getDataSource());
		// Playback is already running, so the first click pauses it and the second resumes it.
		text.findViewById(R.id.btn_Play).performClick();
		idle();
		assertFalse(media().isPlaying());
		text.findViewById(R.id.btn_Play).performClick();
		idle();
		assertTrue(media().isPlaying());
		// The track is 60000 ms long, so after 3 s the labels read 00:03 elapsed and 60 − 3 = 57 s
		// left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		SeekBar seek = text.findViewById(R.id.seekBar);
		assertEquals(60000, seek.getMax());
		assertEquals("00:03", ((TextView) text.findViewById(R.id.str_timeStart)).getText().toString());
		assertEquals("-00:57", ((TextView) text.findViewById(R.id.str_timeLeft)).getText().toString());
		// the user drags the bar (as SeekBar does on a touch)
		ReflectionHelpers.callInstanceMethod(ProgressBar.class, seek, "setProgressInternal",
				ClassParameter.from(int.class, 30000), ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
		// setProgressInternal with fromUser true reaches onProgressChanged as a touch does, and
		// the service seeks to 30000.
		idle();
		assertEquals(30000, media().getCurrentPosition());
		// the chapter ends: the service plays the next one and the text follows it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(MAT, title.getText().toString());
		assertEquals(25, text.getListAdapter().getCount());
	}

	@Test
	public void titleButtonsOpenSettingsNotesAndMark() throws Exception {
		openDay1(store().getPath());
		b04ShowText text = openText().get();
		TextView title = text.findViewById(R.id.title_txt);
		((android.view.ViewGroup) title.getParent()).getChildAt(2).performClick();
		// The third child of the title bar's parent opens the settings.
		assertEquals(C03LangFour.class.getName(), next(text).getComponent().getClassName());
		text.findViewById(R.id.btn_verse_note).performClick();
		assertEquals(B10note.class.getName(), next(text).getComponent().getClassName());
		text.findViewById(R.id.btn_mark_pt).performClick();
		Intent mark = next(text);
		assertEquals(B09mark.class.getName(), mark.getComponent().getClassName());
		B09mark m = Robolectric.buildActivity(B09mark.class, mark).setup().get();
		// The mark screen receives the chapter that is currently shown.
		assertEquals(GEN, ((TextView) m.findViewById(R.id.title_txt)).getText().toString());
	}

	@Test
	public void freshInstallKeepsTextCollectionAndSearchInTheAppsFilesFolder() throws Exception {
		serveFonts();
		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		// Launcher row 0 opens the books; no storage setting is made, so the app uses its own
		// files folder.
		c01menu books = Robolectric.buildActivity(c01menu.class, MenuTest.click(menu, 0)).setup().get();
		player = openPlayer(MenuTest.click(books, 0));
		b04ShowText text = openText().get();
		assertTrue(new File(store(), "bibledb/CUV.sqlite").exists() && new File(store(), "bibledb/DFSongSd.ttf").exists());
		// No folder named "0" is created in the working directory.
		assertFalse(new File("0").exists());
		longPress(text, 0, 3);
		// try-with-resources closes the database; action 3 has added exactly one VERSE_NOTE row.
		try (SQLiteDatabase notes = SQLiteDatabase.openDatabase(new File(store(), "user_note.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			assertEquals(1, DatabaseUtils.queryNumEntries(notes, "VERSE_NOTE"));
		}
		text.findViewById(R.id.btn_verse_note).performClick();
		B10note note = Robolectric.buildActivity(B10note.class, next(text)).setup().get();
		assertEquals("創世記 第1章1節\n" + GEN1, note.getListAdapter().getItem(0));
		s00search search = Robolectric.buildActivity(s00search.class, MenuTest.click(menu, 3)).setup().get();
		// Search reads the same folder and formats references as "book c:v".
		assertEquals("創世記 1:1\n" + GEN1, ScreensTest.search(search, "起初").getItem(0));
	}

	@Test
	public void noStorageIsRefused() throws Exception {
		// "0" as storage makes the text button refuse, and every started intent is drained to
		// check that none opens the text screen.
		openDay1("0");
		player.findViewById(R.id.btn_Advr).performClick();
		assertEquals(app.getString(R.string.str_b03_no_sdCard), ShadowToast.getTextOfLatestToast());
		for (Intent i; (i = next(player)) != null; ) {
			assertNotEquals(b04ShowText.class.getName(), i.getComponent().getClassName());
		}
	}

	@Test
	public void nextChapterWithoutTextSaysSo() throws Exception {
		d02menu days = january(store().getPath());
		// The second entry has three fields, without the "1,1" the first carries, so pressing Next
		// reaches a chapter without text and shows str_b03_no_text while Genesis 1 stays
		// displayed.
		d02menu.play_plist(days, "0000試驗", (com.dd.plist.NSArray) com.dd.plist.NSObject.fromJavaObject(new String[][] {
				{"0001創世記 第1章", "URL_http://SERVERIP2/B01/001.mp3", "B01,001.mp3", "1,1"}, {"0000序", "URL_http://SERVERIP2/B00/001.mp3", "B00,001.mp3"}}));
		player = openPlayer(next(days));
		b04ShowText text = openText().get();
		text.findViewById(R.id.btn_Next).performClick();
		assertEquals(app.getString(R.string.str_b03_no_text), ShadowToast.getTextOfLatestToast());
		assertEquals(GEN, ((TextView) text.findViewById(R.id.title_txt)).getText().toString());
		assertEquals("1  " + GEN1, row(text, 0).getText().toString());
	}

	/**
	 * Filled by partialFont and compared with the front of the finished file.
	 */
	private final byte[] part = new byte[1000];

	/** The first 1000 bytes of DFSongSd.ttf, as a download cut off leaves them (0x55 each, to tell them apart). */
	private File partialFont() throws Exception {
		// The ".down" name holds the unfinished download that the app continues.
		File down = new File(store(), "bibledb/DFSongSd.ttf.down");
		down.getParentFile().mkdirs();
		Arrays.fill(part, (byte) 0x55);
		Files.write(down.toPath(), part);
		return down;
	}

	private byte[] stored(String name) throws Exception {
		return Files.readAllBytes(new File(store(), "bibledb/" + name).toPath());
	}

	@Test
	public void partialDownloadIsResumed() throws Exception {
		File down = partialFont();
		openDay1(store().getPath());
		openText();
		byte[] got = stored("DFSongSd.ttf");
		assertEquals(font.length, got.length);
		assertArrayEquals(part, Arrays.copyOf(got, 1000));
		// The first 1000 bytes are the kept 0x55 bytes, and the rest matches font from offset
		// 1000, so only the remainder was fetched.
		assertArrayEquals(Arrays.copyOfRange(font, 1000, font.length), Arrays.copyOfRange(got, 1000, got.length));
		assertFalse(down.exists());
	}

	@Test
	public void aServerThatNeitherResumesNorSendsALengthStillGivesWholeFonts() throws Exception {
		partialFont();
		// The server ignores Range and sends no length, yet every font must still equal font
		// exactly.
		server.plain = true;
		openDay1(store().getPath());
		openText();
		for (String f : FONTS) {
			assertArrayEquals(f, font, stored(f));
		}
	}

	@Test
	public void aDownloadCutOffGoesOnWhenTheNetworkIsBack() throws Exception {
		partialFont();
		openDay1(store().getPath());
		// With the server stopped and no active network, preparation fails offline.
		server.stop();   // the connection drops, and the network with it
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<b04ShowText> c = startText();
		// download_Online is read by reflection, and the test waits until that task has finished.
		await(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(c.get(), "download_Online")).getStatus() == AsyncTask.Status.FINISHED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // retried while still offline
		// A new server on the same host, port and folder, then the network comes back, and 500 ms
		// lets a retry run.
		server = new AudioServer(served, "media.example", 80);
		shadowOf(cm).setActiveNetworkInfo(online);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(() -> c.get().getListAdapter() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The kept partial bytes show that the download was continued rather than restarted.
		assertArrayEquals(part, Arrays.copyOf(stored("DFSongSd.ttf"), 1000));
	}

	@Test
	public void aFileThatCannotBeHadEndsThePreparationWithAFailure() throws Exception {
		openDay1(store().getPath());
		// A folder in place of CUV.sqlite blocks writing it, so preparation ends with str_DownFail
		// and no list.
		File inTheWay = new File(store(), "bibledb/CUV.sqlite/x");   // the version's file cannot be written
		inTheWay.mkdirs();
		b04ShowText text = startText().get();
		await(() -> app.getString(R.string.str_DownFail).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(text.getListAdapter());

		inTheWay.delete();
		// Now a font gives 404, which must also end preparation with a failure.
		new File(served, "bible_datatable/Hanuman.ttf").delete();   // a font the server lacks
		// Clears earlier toasts so await sees this run's failure toast, not the first one.
		ShadowToast.reset();
		text = startText().get();
		await(() -> app.getString(R.string.str_DownFail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(text.getListAdapter());
	}
}
