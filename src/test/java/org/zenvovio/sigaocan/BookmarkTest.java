/*
 * Drives the bookmark note screen b07booknote from the player's bookmark button and checks the
 * result in the BOOKMARK table of b02config.db. A note is added, edited and removed, and the
 * player's icon follows each change. A cached chapter file can be removed along with the note
 * after a dialog, and a saved note is listed and replayed from the bookmarks list. A last test
 * follows the player's text button to the purchase screen. Each test builds its screens with
 * Robolectric and hands the started intents on by hand.
 */
package org.zenvovio.sigaocan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BookmarkTest extends AppTestBase {

	/**
	 * Web address of the first chapter of book 0. BOOKMARK rows are looked up by it in WEB_ADDR,
	 * and its MD5 names the chapter's cache file.
	 */
	private static final String LINK = "http://SERVERIP2/B01/001.mp3";

	/** Plays a book from the books menu, as the user does. */
	private b03player player(int book) {
		// Builds the books menu and clicks row book; the intent that click started goes to
		// openPlayer, so the player gets the extras the menu set.
		c01menu books = Robolectric.buildActivity(c01menu.class).setup().get();
		shadowOf(books.getListView()).performItemClick(book);
		return openPlayer(shadowOf(books).getNextStartedActivity());
	}

	/** Opens b07booknote from the player's bookmark button. */
	private b07booknote note(b03player player) {
		player.findViewById(R.id.btn_bookmark).performClick();
		return Robolectric.buildActivity(b07booknote.class, shadowOf(player).getNextStartedActivity()).setup().get();
	}

	private int icon(b03player player) {
		// Returns the drawable resource id the bookmark button's bitmap was made from, as
		// Robolectric's bitmap shadow records it; the cast fails if the button holds anything but
		// a BitmapDrawable.
		return shadowOf(((BitmapDrawable) ((ImageButton) player.findViewById(R.id.btn_bookmark)).getDrawable()).getBitmap()).getCreatedFromResId();
	}

	/** FIELD_DATA4 (the note) of the link's BOOKMARK rows, or null without one. */
	private String storedNote(String link) {
		// A new helper and connection on every call, both closed before returning, so none stays
		// open while the screens write.
		SQLiteDatabase db = new DBOpenHelper(app, "b02config.db", null, 1).getWritableDatabase();
		Cursor c = db.rawQuery("SELECT FIELD_DATA4 FROM BOOKMARK WHERE WEB_ADDR = ?", new String[] {link});
		String note = c.moveToNext() ? c.getString(0) : null;
		// A second row for the same link fails the test, so every save must update the one row
		// rather than add another.
		assertFalse(c.moveToNext());
		c.close();
		db.close();
		return note;
	}

	private void save(b07booknote note, String text) {
		((EditText) note.findViewById(R.id.editText_BookMark)).setText(text);
		note.findViewById(R.id.btn_note_ok).performClick();
	}

	@Test
	public void bookmarkAddedUpdatedAndDeletedThroughThePlayer() {
		b03player player = player(0);
		assertEquals(R.drawable.ic_book_out, icon(player));
		b07booknote note = note(player);
		assertEquals("創世記 第1章", ((TextView) note.findViewById(R.id.text_Title)).getText().toString());
		// Hidden here because no cache file exists yet for this chapter; the cached-file test
		// below makes one.
		assertEquals(View.INVISIBLE, note.findViewById(R.id.check_DeleteFile).getVisibility());
		save(note, "first note");
		assertTrue(note.isFinishing());
		// The note is stored form-encoded: the space of 'first note' comes back as '+', while the
		// edit screen below shows it decoded again.
		assertEquals("first+note", storedNote(LINK));
		// The icon is checked only after the player goes through a full pause, stop, restart,
		// start and resume; the test expects the new bookmark state from then on.
		playerScreen.pause().stop().restart().start().resume();
		assertEquals(R.drawable.ic_book_add, icon(player));

		note = note(player);
		assertEquals("first note", ((EditText) note.findViewById(R.id.editText_BookMark)).getText().toString());
		save(note, "second");
		assertEquals("second", storedNote(LINK));

		note(player).findViewById(R.id.btn_note_del).performClick();
		assertNull(storedNote(LINK));
		playerScreen.pause().stop().restart().start().resume();
		assertEquals(R.drawable.ic_book_out, icon(player));
	}

	@Test
	public void inBookmarkManagementModeOnlyTheNoteIsUpdated() {
		b03player player = player(0);
		save(note(player), "first");
		player.findViewById(R.id.btn_bookmark).performClick();
		// Takes the intent the bookmark button just started and turns it into the management-mode
		// one: the title extra becomes the booknote string and PlayBookSTR is dropped.
		Intent manage = shadowOf(player).getNextStartedActivity().putExtra("PlayTitleSTR", app.getString(R.string.booknote));
		manage.removeExtra("PlayBookSTR");
		save(Robolectric.buildActivity(b07booknote.class, manage).setup().get(), "edited");
		assertEquals("edited", storedNote(LINK));
		SQLiteDatabase db = new DBOpenHelper(app, "b02config.db", null, 1).getWritableDatabase();
		// FIELD_DATA3 still holds the playPage string written by the first save, so the
		// management-mode save changed only FIELD_DATA4.
		assertEquals(app.getString(R.string.playPage), DatabaseUtils.stringForQuery(db, "SELECT FIELD_DATA3 FROM BOOKMARK", null));
		db.close();
	}

	@Test
	public void deleteFileBoxShowsForACachedFileAndAsksFirst() throws Exception {
		setField("store_extsd_path", app.getFilesDir().getPath());
		// The cache name is 'Cache_' plus the MD5 of LINK's bytes plus '.zip'. The file on disk
		// carries a further '.enc' and sits under the storage path set just above, where the note
		// screen looks for it.
		String cache = "Cache_" + DCSTools.getMD5(LINK.getBytes()) + ".zip";
		new File(app.getFilesDir(), cache + ".enc").createNewFile();
		b03player player = player(0);
		b07booknote note = note(player);
		View box = note.findViewById(R.id.check_DeleteFile);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.performClick();
		// Ticking the box stores the cache name, without '.enc', under check_DeleteFile.
		assertEquals(cache, field("check_DeleteFile"));

		save(note, "kept");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// With the box ticked, OK first shows a dialog and writes nothing until it is answered.
		assertNull(storedNote(LINK));
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Declining still saves the note, but check_DeleteFile becomes the text 'null', not a null
		// value.
		assertEquals("null", field("check_DeleteFile"));
		assertEquals("kept", storedNote(LINK));

		note = note(player);
		note.findViewById(R.id.check_DeleteFile).performClick();
		note.findViewById(R.id.btn_note_del).performClick();
		// Delete with the box ticked also waits for the dialog; the row survives until the
		// positive button.
		assertEquals("kept", storedNote(LINK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(storedNote(LINK));
		// After the confirmed delete the field still holds the cache name.
		assertEquals(cache, field("check_DeleteFile"));
	}

	@Test
	public void aBookmarkFromTheBookmarksListPlaysItsChapter() throws Exception {
		// a note on Exodus 2, made as the player's bookmark button makes it
		NSArray exodus = (NSArray) PropertyListParser.parse(app.getAssets().open("tra_book_02.plist"));
		// The same extras the bookmark button sends: PlayBookSTR set to the playPage string, and
		// OutDict holding entry 1 of the Exodus plist as XML, which is its second chapter.
		Intent edit = new Intent(app, b07booknote.class).putExtra("PlayBookSTR", app.getString(R.string.playPage))
				.putExtra("OutDict", exodus.objectAtIndex(1).toXMLPropertyList());
		save(Robolectric.buildActivity(b07booknote.class, edit).setup().get(), "註記 a+b&c");

		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		shadowOf(menu.getListView()).performItemClick(4);
		a04book books = Robolectric.buildActivity(a04book.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView list = books.getListView();
		// A row is the chapter title, a newline and the note decoded, with '+' and '&' back as
		// typed.
		assertEquals("出埃及記 第2章\n註記 a+b&c", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		// The stored title keeps the four-digit book number in front of the chapter title.
		assertEquals("0002出埃及記 第2章", field("PlayTitleSTR"));
		Intent next = shadowOf(books).getNextStartedActivity();
		assertEquals(b03player.class.getName(), next.getComponent().getClassName());
		b03player again = openPlayer(next);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("出埃及記 第2章", ((TextView) again.findViewById(R.id.str_title)).getText().toString());
	}

	@Test
	public void buyScreenFromThePlayerLeavesTheAppUnpaid() throws Exception {
		setField("store_extsd_path", app.getFilesDir().getPath());
		b03player player = player(1);
		player.findViewById(R.id.btn_Advr).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent buy = shadowOf(player).getNextStartedActivity();
		assertEquals(B06BuyShowText.class.getName(), buy.getComponent().getClassName());
		B06BuyShowText screen = Robolectric.buildActivity(B06BuyShowText.class, buy).setup().get();
		File bought = new File(app.getFilesDir(), "purchase_info.sqlite");
		waitFor(() -> bought.exists()); // made when the store answers (onBillingInitialized)
		screen.findViewById(R.id.BuyShowText).performClick();
		idle();
		// The status line shows str_b03_buy after the buy button is pressed; the purchase database
		// must exist before the press, which is why the test waits for it above.
		assertEquals(app.getString(R.string.str_b03_buy), ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString());
		// the store was asked (the screen made its purchase database) and nothing was recorded as bought
		SQLiteDatabase db = SQLiteDatabase.openDatabase(bought.getPath(), null, 0);
		Cursor c = db.rawQuery("SELECT * FROM FIELDS WHERE FIELD_NAME = 'isBuyTEXT'", null);
		assertEquals(0, c.getCount());
		c.close();
		db.close();
	}
}
