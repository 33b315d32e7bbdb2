/*
 * Builds a settings screen from nine spinners, one for each name in FIELD_NAME, each with its
 * label from str_lang_four at the same index. Version choices come from the keys of
 * BibleLang_tra.plist and style choices from the keys of StyleConf.plist, each with four
 * characters cut off. Font sizes come from a resource array. Each spinner restores its value from
 * the FIELDS table and writes back on every selection: an index for versions and styles, the size
 * text for FONT_SIZE.
 */
package org.zenvovio.sigaocan;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;

// 經文顯示設定：四個版本 (VERLANG_1..4)、四個樣式 (FONTSTYLE_1..4)、字型大小 (FONT_SIZE)，由 b04ShowText 讀取
public class C03LangFour extends E01menu {

	/**
	 * The order matters: indexes 0 to 3 get version lists, 4 to 7 style lists, and 8 the font
	 * sizes.
	 */
	private static final String[] FIELD_NAME = {"VERLANG_1", "VERLANG_2", "VERLANG_3", "VERLANG_4",
			"FONTSTYLE_1", "FONTSTYLE_2", "FONTSTYLE_3", "FONTSTYLE_4", "FONT_SIZE"};
	private DBOpenHelper helper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c03langfour);
		((TextView) findViewById(R.id.title_txt)).setText(getText(R.string.str_setting));

		String[] names1ST = null, ColorArray = null;
		try {
			names1ST = ((NSDictionary) PropertyListParser.parse(getAssets().open("bibledb/BibleLang_tra.plist"))).allKeys();
			ColorArray = ((NSDictionary) PropertyListParser.parse(getAssets().open("bibledb/StyleConf.plist"))).allKeys();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 名稱為鍵值去掉前 4 碼；第 0 個版本為「無」，版本一不可選「無」
		String[] LangOfArray = new String[names1ST.length];
		// Each display name is its plist key with the first four characters removed. Position in
		// the list is what gets stored, not the name.
		for (int i = 0; i < names1ST.length; i++) {
			LangOfArray[i] = names1ST[i].substring(4);
		}
		String[] StyleOfArray = new String[ColorArray.length];
		for (int i = 0; i < ColorArray.length; i++) {
			StyleOfArray[i] = ColorArray[i].substring(4);
		}
		final String[] font_sizes = getResources().getStringArray(R.array.font_sizes);
		String[] labels = getResources().getStringArray(R.array.str_lang_four);

		// The helper is kept in a field so that the listeners can reopen the database after this
		// method has closed it.
		helper = new DBOpenHelper(this, "b02config.db", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		LinearLayout layout_lang = (LinearLayout) findViewById(R.id.layout_lang);
		for (int i = 0; i < FIELD_NAME.length; i++) {
			final String field = FIELD_NAME[i];
			// Version one leaves out entry 0, so its spinner positions are one lower than the
			// stored index. Example: choosing the first shown item stores "1", and a stored "3"
			// selects position 2.
			final int offset = (i == 0) ? 1 : 0;
			String[] items = (i == 0) ? Arrays.copyOfRange(LangOfArray, 1, LangOfArray.length)
					: (i < 4) ? LangOfArray : (i < 8) ? StyleOfArray : font_sizes;
			// Returns an empty string when the field has never been set. The spinner then keeps
			// position 0, except for font size.
			String value = DCSTools.read_database(db, field);

			TextView label = new TextView(this);
			label.setText(labels[i]);
			layout_lang.addView(label);
			Spinner spinner = new Spinner(this, Spinner.MODE_DROPDOWN);
			spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items));
			if (i == 8) {
				// An unset size falls back to "20". A stored size missing from the list gives
				// indexOf -1, which Math.max turns into position 0.
				spinner.setSelection(Math.max(0, Arrays.asList(font_sizes).indexOf(value.equals("") ? "20" : value)));
			} else if (!value.equals("")) {
				spinner.setSelection(Integer.parseInt(value) - offset);
			}
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					SQLiteDatabase db = helper.getWritableDatabase();
					// The database is opened and closed for each selection, since the one from
					// onCreate is already closed.
					DCSTools.update_database(db, field, field.equals("FONT_SIZE") ? font_sizes[position] : String.valueOf(position + offset));
					db.close();
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			layout_lang.addView(spinner);
		}
		db.close();
	}
}
