/*
 * Drives the search, about, web page, more-apps and E01menu screens under Robolectric, mostly
 * reached from the d00menu launcher as a user would. entry clicks a launcher row through
 * MenuTest.click, and open builds whichever activity the resulting intent names, so each test
 * starts from a fully set-up screen. storeWith copies a version database from the app's assets
 * into a temporary folder and points store_extsd_path at it before search runs. Most tests end
 * with assertBackCloses, which presses the first child of the title bar's parent.
 */
package org.zenvovio.sigaocan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestBase {

	/**
	 * Resolves the class named by the intent's component and builds it with that same intent, so
	 * its extras reach the screen; a null intent or component throws NullPointerException.
	 */
	private static Activity open(Intent started) throws Exception {
		return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
	}

	/**
	 * n is the launcher row handed to MenuTest.click; in the tests below, 3 leads to s00search and
	 * 7 to the web page.
	 */
	private static Activity entry(int n) throws Exception {
		return open(MenuTest.click(Robolectric.buildActivity(d00menu.class).setup().get(), n));
	}

	/** Types the word and presses the search button; returns what is listed. */
	static ListAdapter search(s00search s, String word) {
		// The search button is taken as the second child of the edit field's parent, so reordering
		// that layout breaks this helper.
		EditText edit = (EditText) s.findViewById(R.id.edit_search);
		edit.setText(word);
		((ViewGroup) edit.getParent()).getChildAt(1).performClick();
		// The tests read the adapter right after the click, without idling the looper.
		return s.getListView().getAdapter();
	}

	/** A version database where b04ShowText leaves it, copied from the app's assets. */
	private File storeWith(String version) throws Exception {
		// TemporaryFolder.newFolder throws if "store" already exists, so each test can call
		// storeWith only once.
		File store = tmp.newFolder("store");
		new File(store, "bibledb").mkdirs();
		try (InputStream in = app.getAssets().open("bibledb/" + version + ".sqlite")) {
			Files.copy(in, new File(store, "bibledb/" + version + ".sqlite").toPath());
		}
		// The path is set only after the database file has been copied into place.
		setField("store_extsd_path", store.getPath());
		return store;
	}

	/** The title bar's back button closes the screen. */
	private static void assertBackCloses(Activity a) {
		((ViewGroup) a.findViewById(R.id.title_txt).getParent()).getChildAt(0).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void searchListsVersesOfFirstChosenVersion() throws Exception {
		storeWith("KJV");
		// Per the settings test in TextTest, "2" selects KJV, the only file in this store.
		setField("VERLANG_1", "2");
		s00search s = (s00search) entry(3);
		ListAdapter found = search(s, "Jesus");
		// Items are "reference\nverse" strings whose reference uses the app's book names even for
		// KJV text.
		assertEquals(5, found.getCount());
		assertEquals("馬太福音 1:1\nThe book of the generation of Jesus Christ, the son of David, the son of Abraham.", found.getItem(0));
		assertEquals("馬太福音 1:25", found.getItem(4).toString().split("\n")[0]);
		// Tapping a result starts no other screen.
		shadowOf(s.getListView()).performItemClick(0);
		assertNull(shadowOf(s).getNextStartedActivity());

		assertEquals(0, search(s, "Zion").getCount());
		assertBackCloses(s);
	}

	@Test
	public void searchSaysWhyNothingIsListed() throws Exception {
		s00search s = (s00search) entry(3);
		// The messages are checked in order: blank word, no storage ("0"), then a store holding
		// only KJV while the first version is left at its default.
		assertEquals(0, search(s, "  ").getCount());
		assertEquals(app.getString(R.string.str_search_empty), ShadowToast.getTextOfLatestToast());
		setField("store_extsd_path", "0");
		assertEquals(0, search(s, "光").getCount());
		assertEquals(app.getString(R.string.str_b03_no_sdCard), ShadowToast.getTextOfLatestToast());

		storeWith("KJV");
		assertEquals(0, search(s, "光").getCount());
		assertEquals(app.getString(R.string.str_b04filePrep), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		shadowOf(menu).clickMenuItem(0);
		Activity about = open(shadowOf(menu).getNextStartedActivity());
		// An exact match, so any change to the name or version text fails here.
		assertEquals("聖經朗讀 1.0", ((TextView) about.findViewById(R.id.text_about)).getText().toString());
		assertBackCloses(about);
	}

	@Test
	public void webpageLoadsItsAddress() throws Exception {
		Activity page = entry(7);
		// The WebView is the content view's first child.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// getLastLoadedUrl records the address given to loadUrl.
		assertEquals(app.getString(R.string.str_webpage), shadowOf(web).getLastLoadedUrl());
		assertBackCloses(page);
	}

	@Test
	public void moreAppsAndE01menuShowTitleBar() throws Exception {
		assertBackCloses(entry(6));
		// E01menu is built directly rather than through the launcher.
		assertBackCloses(Robolectric.buildActivity(E01menu.class).setup().get());
	}
}
