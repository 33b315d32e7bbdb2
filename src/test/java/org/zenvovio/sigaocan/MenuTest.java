/*
 * Checks the launcher d00menu: its eight rows, the remembered row colour, and the date buttons
 * that move the reading day across month ends. It also covers the month and day lists of d01menu
 * and d02menu, and the screens opened by the rows, the options items and the title bar.
 * assertPlays is the shared check for a reading that opens the player. It compares the stored
 * title and index, and the a01toa02 plist, with the day's entry in the matching tra_daily plist.
 */
package org.zenvovio.sigaocan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends AppTestBase {

	private static d00menu launcher() {
		return Robolectric.buildActivity(d00menu.class).setup().get();
	}

	/**
	 * Clicks row n and returns the activity intent that click started, or null if it started none.
	 */
	static Intent click(ListActivity a, int n) {
		shadowOf(a.getListView()).performItemClick(n);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Builds a new view for row n from the adapter, with no view to reuse, and returns its
	 * weekofday text.
	 */
	private static TextView row(ListActivity a, int n) {
		ListView list = a.getListView();
		return (TextView) list.getAdapter().getView(n, null, list).findViewById(R.id.weekofday);
	}

	private static void press(Activity a, int button, int times) {
		for (int i = 0; i < times; i++) {
			a.findViewById(button).performClick();
		}
	}

	/** The day's chapters, title and index 0 are saved, the play service stopped, the player opened. */
	private void assertPlays(Intent started, LocalDate day) throws Exception {
		assertEquals(b03player.class.getName(), started.getComponent().getClassName());
		// Starting a reading stops b05PlayService first.
		assertEquals(b05PlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		String title = field("PlayTitleSTR");
		// The title starts with the day as MMdd. A 29 February reading uses the 0228 entry, so
		// '0229' is mapped to '0228' before comparing.
		assertTrue(title, title.startsWith(day.format(DateTimeFormatter.ofPattern("MMdd")).replace("0229", "0228")));
		assertEquals("0", field("PlayIndexID"));
		NSDictionary month = (NSDictionary) PropertyListParser.parse(app.getAssets().open(
				String.format("tra_daily_%02d.plist", day.getMonthValue())));
		// The player's list file must equal the month plist's entry under the full title.
		assertEquals(month.objectForKey(title), PropertyListParser.parse(app.openFileInput(app.getString(R.string.a01toa02_plist))));
	}

	@Test
	public void launcherShowsEightEntriesWithToday() {
		setField("var_FONT_SIZE", "20");
		d00menu menu = launcher();
		assertEquals(8, menu.getListView().getAdapter().getCount());
		String today = new SimpleDateFormat("MM-dd").format(new Date());
		assertTrue(row(menu, 1).getText().toString().contains(today));
		assertTrue(row(menu, 2).getText().toString().contains(today));
		// Row 4 takes the font size of 20 set above.
		assertEquals(20f, row(menu, 4).getTextSize(), 0);
		// After row 4 is clicked, a new launcher colours that row #0282EF and the others black, so
		// the clicked row is remembered.
		click(menu, 4);
		d00menu again = launcher();
		assertEquals(Color.parseColor("#0282EF"), ((ColorDrawable) row(again, 4).getBackground()).getColor());
		assertEquals(Color.BLACK, ((ColorDrawable) row(again, 3).getBackground()).getColor());
	}

	@Test
	public void todaysReadingOpensPlayerOnTodaysChapters() throws Exception {
		// Preset to 1 so that the reading's reset to 0 shows.
		setField("PlayIndexID", "1");
		d00menu menu = launcher();
		Intent started = click(menu, 2);
		assertPlays(started, LocalDate.now());
		assertEquals("2", field("d00position"));
		b03player player = openPlayer(started);
		// The player's title is the stored title without its four leading characters.
		assertEquals(field("PlayTitleSTR").substring(4), ((TextView) player.findViewById(R.id.title_txt)).getText().toString());
	}

	@Test
	public void dateButtonsMoveReadingDateAcrossMonthEnds() throws Exception {
		d00menu menu = launcher();
		LocalDate today = LocalDate.now();
		// Enough presses to reach the first of next month: on the 30th of a 31-day month, 31 - 30
		// + 1 = 2 presses.
		int forward = today.lengthOfMonth() - today.getDayOfMonth() + 1;
		press(menu, R.id.btn_date_nex, forward);
		LocalDate first = today.plusDays(forward);
		assertTrue(row(menu, 2).getText().toString().contains(first.format(DateTimeFormatter.ofPattern("MM-dd"))));
		assertPlays(click(menu, 2), first);

		press(menu, R.id.btn_date_rst, 1);
		assertTrue(row(menu, 2).getText().toString().contains(today.format(DateTimeFormatter.ofPattern("MM-dd"))));
		// Pressing back as many times as today's day of month lands on the last day of the month
		// before, e.g. the 30th minus 30 days.
		press(menu, R.id.btn_date_pre, today.getDayOfMonth());
		assertPlays(click(menu, 2), today.withDayOfMonth(1).minusDays(1));
	}

	@Test
	public void planMonthAndDayOpenPlayerOnThatDay() throws Exception {
		// Font size is set to 20, yet the d02menu rows below are checked at 16.
		setField("var_FONT_SIZE", "20");
		setField("PlayIndexID", "1");
		Intent months = click(launcher(), 1);
		d01menu d01 = Robolectric.buildActivity(d01menu.class, months).setup().get();
		assertEquals(12, d01.getListView().getAdapter().getCount());
		// Row 1 of the month list is February, and its position is stored as d01position.
		Intent days = click(d01, 1);
		assertEquals("1", field("d01position"));
		d02menu d02 = Robolectric.buildActivity(d02menu.class, days).setup().get();
		assertEquals("02 月", ((TextView) d02.findViewById(R.id.title_txt)).getText().toString().trim());
		// February is listed with 28 days.
		assertEquals(28, d02.getListView().getAdapter().getCount());
		assertEquals("2月10日", row(d02, 9).getText().toString().trim());
		assertEquals(16f, row(d02, 9).getTextSize(), 0);
		// assertPlays reads only month and day from this date, so its year has no effect.
		assertPlays(click(d02, 9), LocalDate.of(2026, 2, 10));
	}

	@Test
	public void entriesMenuAndTitleButtonsOpenTheirScreens() {
		d00menu menu = launcher();
		// Indexed by row; the loop skips rows 1 and 2, so their slots stay null.
		Class<?>[] screens = {c01menu.class, null, null, s00search.class, a04book.class, B10note.class, D04moreapps.class, d03webpage.class};
		for (int n : new int[]{0, 3, 4, 5, 6, 7}) {
			Intent started = click(menu, n);
			assertEquals(screens[n].getName(), started.getComponent().getClassName());
			// Each started screen is also set up, so a screen that fails on start fails this test.
			Robolectric.buildActivity(screens[n].asSubclass(Activity.class), started).setup();
		}
		shadowOf(menu).clickMenuItem(0);
		assertEquals(b01about.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		shadowOf(menu).clickMenuItem(1);
		assertEquals(b02config.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// The date-button bar: its last child opens b02config and its first finishes the menu.
		ViewGroup bar = (ViewGroup) menu.findViewById(R.id.btn_date_pre).getParent();
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		assertEquals(b02config.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		bar.getChildAt(0).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void textSwitchStaysHiddenWithoutPurchase() {
		setField("store_extsd_path", app.getFilesDir().getPath());
		setField("var_text_play", "1");
		d00menu menu = launcher();
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.btn_text_play).getVisibility());
		// Without a purchase, the launcher hides the text button and writes var_text_play back to
		// 0.
		assertEquals("0", field("var_text_play"));
		assertEquals(b03player.class.getName(), click(menu, 2).getComponent().getClassName());
	}
}
