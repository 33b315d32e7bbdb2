/*
 * Lists the bookmarks from the BOOKMARK table, each row showing the decoded FIELD_DATA1 and
 * FIELD_DATA4. PlistOfArray keeps FIELD_DATA2 in the same order as the rows. Tapping a row parses
 * that entry and starts playback through play_plist.
 */
package org.zenvovio.sigaocan;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.net.URLDecoder;
import java.util.ArrayList;

// 書籤列表 (BOOKMARK)：章名與註記，點選後朗讀該章
public class a04book extends d02menu {

	/**
	 * Index i matches row i of the shown list.
	 */
	private ArrayList<String> PlistOfArray = new ArrayList<String>();

	@Override
	protected void onStart() {
		super.onStart();

		ArrayList<String> TitleOfArray = new ArrayList<String>();
		// Cleared because onStart runs again on each return, and the rows would otherwise pile up.
		PlistOfArray.clear();
		SQLiteDatabase db = new DBOpenHelper(this, "b02config.db", null, 1).getWritableDatabase();
		Cursor c = db.rawQuery("SELECT FIELD_DATA1, FIELD_DATA2, FIELD_DATA4 FROM BOOKMARK", null);
		while (c.moveToNext()) {
			try {
				// Both adds sit in the same try, so a row that fails to decode goes into neither
				// list and the indexes stay aligned.
				TitleOfArray.add(URLDecoder.decode(c.getString(0), "UTF-8") + "\n" + URLDecoder.decode(c.getString(2), "UTF-8"));
				PlistOfArray.add(c.getString(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		c.close();
		db.close();
		setListAdapter(new ArrayAdapter<String>(this, R.layout.row01b, R.id.weekofday, TitleOfArray));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// FIELD_DATA2 為該章的章節資料 (b07booknote 存入)
			NSArray NS2ndArray = (NSArray) PropertyListParser.parse(PlistOfArray.get(position).getBytes());
			// The first element of the stored array is used as the play title.
			play_plist(this, NS2ndArray.objectAtIndex(0).toString(), new NSArray(NS2ndArray));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
