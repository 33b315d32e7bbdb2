/*
 * Lists the saved verse notes in VERSE_NOTE order by verse key, showing each note's chapter and
 * verse. The notes are read from user_note.db under the storage folder when that folder is set and
 * writable, and from b02config.db otherwise. The list is rebuilt on every onStart, so notes added
 * elsewhere appear when the user returns.
 */
package org.zenvovio.sigaocan;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.util.ArrayList;

// 經文集：b04ShowText 加入的 VERSE_NOTE（與 b04ShowText 選用同一個資料庫）
public class B10note extends d02menu {

	@Override
	protected void onStart() {
		super.onStart();

		DBOpenHelper helper = new DBOpenHelper(this, "b02config.db", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		String store_extsd_path = DCSTools.read_database(db, "store_extsd_path");
		db.close();
		// An empty path means the setting is missing, and "0" means storage is turned off. In
		// either case, or when the folder cannot be written, the helper stays on b02config.db.
		if (!store_extsd_path.equals("") && !store_extsd_path.equals("0") && new File(store_extsd_path).canWrite()) {
			helper = new DBOpenHelper(this, store_extsd_path + "/user_note.db", null, 1);
		}

		ArrayList<String> NoteOfArray = new ArrayList<String>();
		db = helper.getWritableDatabase();
		// Creating the table here lets the query run on a fresh database file that has no notes
		// yet.
		db.execSQL("CREATE TABLE IF NOT EXISTS VERSE_NOTE (VERSE_KEY TEXT PRIMARY KEY, PLIST_INFO TEXT )");
		Cursor c = db.rawQuery("SELECT PLIST_INFO FROM VERSE_NOTE ORDER BY VERSE_KEY", null);
		while (c.moveToNext()) {
			try {
				// PLIST_INFO holds a plist dictionary. A row that fails to parse, or lacks CHAP or
				// VERS, is logged and skipped.
				NSDictionary writeDict = (NSDictionary) PropertyListParser.parse(c.getString(0).getBytes());
				NoteOfArray.add(writeDict.objectForKey("CHAP").toString() + "\n" + writeDict.objectForKey("VERS").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		c.close();
		db.close();
		setListAdapter(new ArrayAdapter<String>(this, R.layout.row01b, R.id.weekofday, NoteOfArray));
	}
}
