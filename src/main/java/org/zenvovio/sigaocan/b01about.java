/*
 * Shows the app name followed by the installed version name.
 */
package org.zenvovio.sigaocan;

import android.os.Bundle;
import android.widget.TextView;

// 關於：程式名稱與版本
public class b01about extends E01menu {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays empty if the package lookup fails, leaving just the app name.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView text_about = (TextView) findViewById(R.id.text_about);
		text_about.setText(getText(R.string.app_name) + " " + versionName);
	}
}
