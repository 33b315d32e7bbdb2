/*
 * Lists the book names from a resource array. A tap loads the matching asset plist array and plays
 * it through play_plist, with a title made of a four-digit number plus the book name.
 */
package org.zenvovio.sigaocan;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

// 聖經書卷：66 卷書與 taiyou.plist（b02DownService 下載的 67 個檔案），點選後朗讀該卷
public class c01menu extends d02menu {

	private String[] BookOfArray = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BookOfArray = getResources().getStringArray(R.array.book_names);
		setListAdapter(new ArrayAdapter<String>(this, R.layout.row01b, R.id.weekofday, BookOfArray));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 gives tra_book_01.plist and position 65 gives tra_book_66.plist. Any position
		// from 66 on uses taiyou.plist.
		String plist_file = (position < 66) ? String.format("tra_book_%02d.plist", position + 1) : "taiyou.plist";
		try {
			NSArray bookArray = (NSArray) PropertyListParser.parse(getAssets().open(plist_file));
			// Position 0 becomes "0001" plus the name, the same four-character prefix that daily
			// plist keys carry.
			play_plist(this, String.format("%04d", position + 1) + BookOfArray[position], bookArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
