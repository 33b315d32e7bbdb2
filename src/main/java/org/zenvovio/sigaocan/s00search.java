/*
 * Searches the verses of the version selected as version one for the typed text. Each match is
 * listed as book name, chapter:verse and the verse text. The bible file is a SQLite database under
 * the storage folder, with a table named after the version. Searching needs storage turned on and
 * that file already in place, or a toast explains and the list stays empty.
 */
package org.zenvovio.sigaocan;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.util.ArrayList;

// 經文搜尋：在第一個選用版本 (VERLANG_1) 的經文 (c1content) 中搜尋
public class s00search extends d02menu {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s00search);
	}

	public void btn_search(View v) {
		ArrayList<String> FindOfArray = new ArrayList<String>();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.row01b, R.id.weekofday, FindOfArray);
		// The adapter is attached before any check, so every search, even one rejected below,
		// first clears the previous results.
		setListAdapter(adapter);

		String word = ((EditText) findViewById(R.id.edit_search)).getText().toString().trim();
		SQLiteDatabase db = new DBOpenHelper(this, "b02config.db", null, 1).getWritableDatabase();
		String store_extsd_path = DCSTools.read_database(db, "store_extsd_path");
		String VERLANG_1 = DCSTools.read_database(db, "VERLANG_1");
		db.close();

		// The text is checked after trim, so input of only spaces counts as empty.
		if (word.length() < 1) {
			Toast.makeText(this, getString(R.string.str_search_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		if (store_extsd_path.equals("") || store_extsd_path.equals("0")) {
			Toast.makeText(this, getString(R.string.str_b03_no_sdCard), Toast.LENGTH_SHORT).show();
			return;
		}

		String BIBLE_NAME;
		try {
			NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(getAssets().open("bibledb/BibleLang_tra.plist"));
			// Uses the same index C03LangFour stores for version one. When unset it defaults to 1,
			// the first version after entry 0.
			BIBLE_NAME = rootDict.allKeys()[VERLANG_1.equals("") ? 1 : Integer.parseInt(VERLANG_1)].substring(4);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// 經文檔由 b04ShowText 準備
		File dbFile = new File(store_extsd_path + "/bibledb/" + BIBLE_NAME + ".sqlite");
		if (!dbFile.exists()) {
			Toast.makeText(this, getString(R.string.str_b04filePrep), Toast.LENGTH_SHORT).show();
			return;
		}

		String[] BookOfArray = getResources().getStringArray(R.array.book_names);
		// Opened read-only, straight from the file and not through DBOpenHelper.
		db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The word is passed as a bound argument inside % wildcards. Book and chapter are cast to
		// numbers so that, for example, 10 sorts after 9.
		Cursor c = db.rawQuery("SELECT c4book_no, c5chapter_no, c6verse_no, c1content FROM " + BIBLE_NAME
				+ " WHERE c1content LIKE ? ORDER BY CAST(c4book_no AS INTEGER), CAST(c5chapter_no AS INTEGER), c6verse_no",
				new String[]{"%" + word + "%"});
		while (c.moveToNext()) {
			// Book numbers start at 1. Example: book "1" maps to book_names[0].
			FindOfArray.add(BookOfArray[Integer.parseInt(c.getString(0)) - 1] + " " + c.getString(1) + ":" + c.getString(2)
					+ "\n" + c.getString(3));
		}
		c.close();
		db.close();
		// Rows were added after the adapter was set, so the list must be told to redraw.
		adapter.notifyDataSetChanged();
	}
}
