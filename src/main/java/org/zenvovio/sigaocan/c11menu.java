/*
 * Shows the array stored in the private file named by a01toa03_plist: element 0 as the title, and
 * elements 1 and 2 as the body with a blank line between them.
 */
package org.zenvovio.sigaocan;

import android.os.Bundle;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

// 詩歌內容：a01toa03_plist 的 標題、內文一、內文二（由 b03player 寫入）
public class c11menu extends E01menu {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// If the file is missing or has fewer than three elements, the rest of this block is
			// skipped and the layout's texts stay.
			NSArray A03Array = (NSArray) PropertyListParser.parse(openFileInput(getString(R.string.a01toa03_plist)));
			((TextView) findViewById(R.id.title_txt)).setText(A03Array.objectAtIndex(0).toString());
			((TextView) findViewById(R.id.text_about)).setText(A03Array.objectAtIndex(1).toString()
					+ "\n\n" + A03Array.objectAtIndex(2).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
