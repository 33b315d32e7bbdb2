/*
 * Checks the full download started from b02config. b02DownService fetches every entry of the 67
 * chapter lists from the test server into the storage folder, shows progress and then a done
 * message. Partial '.down' files are either resumed or replaced, and a service that lost its
 * network stops until a new press starts it again. Other tests check that b02config's settings are
 * stored and read back by the menu, and that a book chosen from the books menu opens the player on
 * its first chapter. serveAll fills entries, which the assertions then walk through.
 */
package org.zenvovio.sigaocan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTestBase {

	/**
	 * Relative paths of every served entry, in plist order, filled by serveAll.
	 */
	private final List<String> entries = new ArrayList<>();

	/** Serves each entry of the 67 files that b02DownService downloads, 10 bytes each. */
	private void serveAll() throws Exception {
		// Lists 1 to 66 are tra_book_01 to tra_book_66, and number 67 is taiyou.plist. Element 2
		// of an entry is folder and file joined by a comma, so 'B01,001.mp3' becomes
		// 'B01/001.mp3', the path both on the server and under storage.
		for (int b = 1; b <= 67; b++) {
			String name = b < 67 ? String.format("tra_book_%02d.plist", b) : "taiyou.plist";
			for (NSObject e : ((NSArray) PropertyListParser.parse(app.getAssets().open(name))).getArray()) {
				String path = ((NSArray) e).objectAtIndex(2).toString().replace(',', '/');
				entries.add(path);
				serve(path, 10);
			}
		}
	}

	private b02config config() {
		return Robolectric.buildActivity(b02config.class).setup().get();
	}

	/** Presses b02config's download button (storage is on from the install); returns the service it starts. */
	private ServiceController<b02DownService> pressDownload(b02config config) {
		config.findViewById(R.id.btn_down_all).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(b02DownService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run the service by itself: it is built from the started intent and
		// given one start command with flags 0 and start id 1.
		return Robolectric.buildService(b02DownService.class, started).create().startCommand(0, 1);
	}

	private String shown(b02config config) {
		return ((TextView) config.findViewById(R.id.text_down)).getText().toString();
	}

	/**
	 * Last progress text waitDone saw before the done text.
	 */
	private String progress = "";

	/** Runs the main looper until b02config shows the done broadcast (one entry per post, ~130 of them). */
	private void waitDone(b02config config) throws Exception {
		String done = app.getString(R.string.str_b02_done);
		// At most 15000 rounds of a 2 ms sleep and an idle, so at least 30 seconds before the
		// assertion below fails. The real-time sleep leaves time for work outside the main looper
		// between idles.
		for (int i = 0; i < 15000 && !shown(config).equals(done); i++) {
			Thread.sleep(2);
			idle();
			// Keeps the old value while the text is empty or the done message, so progress ends as
			// the last real progress line.
			progress = shown(config).equals(done) || shown(config).isEmpty() ? progress : shown(config);
		}
		assertEquals(done, shown(config));
	}

	@Test
	public void settingsFromTheMenuAreReadBackByTheScreens() {
		ActivityController<d00menu> menu = Robolectric.buildActivity(d00menu.class).setup();
		// Options item 1 of the menu starts b02config.
		shadowOf(menu.get()).clickMenuItem(1);
		b02config config = Robolectric.buildActivity(b02config.class, shadowOf(menu.get()).getNextStartedActivity()).setup().get();
		assertTrue(((CheckBox) config.findViewById(R.id.chk_store)).isChecked());
		// Each click ticks its box, since both saving options start unticked.
		for (int id : new int[] {R.id.chk_save, R.id.chk_save_bat}) {
			config.findViewById(id).performClick();
		}
		((Spinner) config.findViewById(R.id.spn_font_size)).setSelection(5); // "20"
		// Lets the spinner's selection be handled before the fields are read.
		idle();
		assertEquals(app.getFilesDir().getPath(), field("store_extsd_path"));
		assertEquals("1", field("saveToSDCard"));
		assertEquals("1", field("saveToSDCard_bat"));
		assertEquals("20", field("var_FONT_SIZE"));

		// back in the menu, its rows take the new size; b02config shows what it wrote
		menu.pause().stop().restart().start().resume();
		ListView list = menu.get().getListView();
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.weekofday);
		assertEquals(20f, row.getTextSize(), 0.01);
		b02config again = config();
		assertTrue(((CheckBox) again.findViewById(R.id.chk_save_bat)).isChecked());
		assertEquals("20", ((Spinner) again.findViewById(R.id.spn_font_size)).getSelectedItem());

		// storage off: "0", and the download is refused
		again.findViewById(R.id.chk_store).performClick();
		assertEquals("0", field("store_extsd_path"));
		again.findViewById(R.id.btn_down_all).performClick();
		assertEquals(app.getString(R.string.str_b03_no_sdCard), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void downloadAllFetchesEveryEntryOfThe67FilesIntoStorage() throws Exception {
		serveAll();
		b02config config = config();
		pressDownload(config);
		waitDone(config);
		for (String path : entries) {
			// Each entry is exactly 10 bytes with no '.down' partial left beside it, so every
			// download completed and was renamed.
			assertEquals(path, 10, new File(app.getFilesDir(), path).length());
			assertFalse(new File(app.getFilesDir(), path + ".down").exists());
		}
		// on the way, the screen showed each file's progress
		assertTrue(progress, progress.startsWith(app.getString(R.string.str_b02_download) + " 100% " + app.getFilesDir() + "/"));
	}

	@Test
	public void dotDownFilesAreResumedFromTheirLength() throws Exception {
		serveAll();
		File down = new File(app.getFilesDir(), "B01/001.mp3.down");
		down.getParentFile().mkdirs();
		// Four bytes are already present. The service asks for the rest from offset 4, so the file
		// ends as these 4 bytes plus the server's 6 zero bytes, 10 in all.
		Files.write(down.toPath(), "xxxx".getBytes());
		// one already whole (the service stopped before renaming it): nothing is left to fetch
		Files.write(new File(app.getFilesDir(), "B01/002.mp3.down").toPath(), "yyyyyyyyyy".getBytes());
		b02config config = config();
		pressDownload(config);
		waitDone(config);
		byte[] got = Files.readAllBytes(new File(app.getFilesDir(), "B01/001.mp3").toPath());
		assertEquals("xxxx\0\0\0\0\0\0", new String(got));
		got = Files.readAllBytes(new File(app.getFilesDir(), "B01/002.mp3").toPath());
		assertEquals("yyyyyyyyyy", new String(got));
	}

	@Test
	public void aServerThatNeitherResumesNorSendsALengthStillGivesWholeFiles() throws Exception {
		serveAll();
		// The server now ignores the resume request and sends no length, so the old 'xxxx' must
		// not survive: every file, this one too, comes out as the server's 10 zero bytes.
		server.plain = true;
		File down = new File(app.getFilesDir(), "B01/001.mp3.down");
		down.getParentFile().mkdirs();
		Files.write(down.toPath(), "xxxx".getBytes());
		b02config config = config();
		pressDownload(config);
		waitDone(config);
		for (String path : entries) {
			assertArrayEquals(path, new byte[10], Files.readAllBytes(new File(app.getFilesDir(), path).toPath()));
		}
	}

	@Test
	public void aNewServiceAfterTheNetworkWentMidBookDownloadsThatBook() throws Exception {
		serveAll();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		b02config config = config();
		ServiceController<b02DownService> service = pressDownload(config);
		shadowOf(cm).setActiveNetworkInfo(null);   // the first entry is on its way; the chain stops after it
		// Waits for the first chapter; the chain then ends with chapter 2 never started.
		await(() -> new File(app.getFilesDir(), "B01/001.mp3").exists());
		assertFalse(new File(app.getFilesDir(), "B01/002.mp3").exists());
		// The first service is ended and the network restored before a second press. The new run
		// picks up B01/002 and finishes the whole list.
		service.destroy();
		shadowOf(cm).setActiveNetworkInfo(online);
		pressDownload(config);
		waitDone(config);
		assertEquals(10, new File(app.getFilesDir(), "B01/002.mp3").length());
	}

	@Test
	public void withoutNetworkItStopsUntilStartedAgain() throws Exception {
		serveAll();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Offline from the start: the service writes nothing, not even the B01 folder, and the
		// screen shows no text.
		shadowOf(cm).setActiveNetworkInfo(null);
		b02config config = config();
		ServiceController<b02DownService> service = pressDownload(config);
		Thread.sleep(300);
		idle();
		assertFalse(new File(app.getFilesDir(), "B01").exists());
		assertEquals("", shown(config));

		shadowOf(cm).setActiveNetworkInfo(online);
		config.findViewById(R.id.btn_down_all).performClick();
		// The same service controller gets the second start command with start id 2, as a running
		// service receives one.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		waitDone(config);
		// T01/001.mp3 belongs to taiyou.plist, the last list, so its presence shows the whole
		// chain ran.
		assertEquals(10, new File(app.getFilesDir(), "T01/001.mp3").length());
	}

	@Test
	public void aBookOfTheBooksMenuPlaysItsChaptersInThePlayer() throws Exception {
		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		shadowOf(menu.getListView()).performItemClick(0);
		c01menu books = Robolectric.buildActivity(c01menu.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView list = books.getListView();
		assertEquals(67, list.getAdapter().getCount());
		shadowOf(list).performItemClick(66); // the 67th file: the hymns
		assertEquals("0067台語詩歌", field("PlayTitleSTR"));
		// The chosen book's entries are written to the a01toa02 plist file for the player; the
		// hymns' list names /T01/001.mp3.
		assertTrue(new String(Files.readAllBytes(app.getFileStreamPath(app.getString(R.string.a01toa02_plist)).toPath())).contains("/T01/001.mp3"));
		// Discards the hymns' started activity, so the next read returns the one for row 1.
		shadowOf(books).getNextStartedActivity();
		shadowOf(list).performItemClick(1);
		assertEquals("0002出埃及記", field("PlayTitleSTR"));
		assertEquals("0", field("PlayIndexID"));
		Intent next = shadowOf(books).getNextStartedActivity();
		assertEquals(b03player.class.getName(), next.getComponent().getClassName());
		b03player player = openPlayer(next);
		// Two seconds of main-looper time pass before the titles are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("出埃及記", ((TextView) player.findViewById(R.id.title_txt)).getText().toString());
		assertEquals("出埃及記 第1章", ((TextView) player.findViewById(R.id.str_title)).getText().toString());
	}
}
