package org.zenvovio.sigaocan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void launcherShowsEightEntriesWithToday() {
		d00menu menu = Robolectric.buildActivity(d00menu.class).setup().get();
		ListView list = menu.getListView();
		assertEquals(8, list.getAdapter().getCount());
		String today = new SimpleDateFormat("MM-dd").format(new Date());
		TextView row1 = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.weekofday);
		assertTrue(row1.getText().toString().contains(today));
	}
}
