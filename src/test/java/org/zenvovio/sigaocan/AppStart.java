package org.zenvovio.sigaocan;

import android.content.Intent;
import android.text.Html;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): launches the manifest's LAUNCHER activity under Robolectric and prints what
 * the main menu shows. Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		d00menu menu = (d00menu) Robolectric.buildActivity(d00menu.class, launch).setup().get();
		System.out.println("== " + launch.getComponent().getClassName() + " ==");
		ListAdapter adapter = menu.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			System.out.println(i + ": " + Html.fromHtml(adapter.getItem(i).toString()));
		}
	}
}
