/*
 * Shows one month's days from an asset plist dictionary whose keys are days and whose values are
 * arrays. A tap plays that day's array. Opened without extras, it only sets up the title bar and
 * the empty list for subclasses. play_plist is the shared route into the player: it writes the
 * array to a private file and resets the title and index in FIELDS before starting b03player.
 */
package org.zenvovio.sigaocan;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.OutputStream;

// 單月的每日讀經列表 (tra_daily_MM.plist)；c01menu、a04book、B10note、s00search 沿用其標題列與播放
public class d02menu extends ListActivity {

	/**
	 * Together with keysKEY it is only filled when extras are present. keysKEY being null marks
	 * the subclass case.
	 */
	private NSDictionary rootDict = null;
	private String[] keysKEY = null;
	/**
	 * Text size read from var_FONT_SIZE, defaulting to 15 when unset.
	 */
	private int var_FONT_SIZE = 15;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("d02menu.java");

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.d01menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);

		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;     // 由子類別填入列表
		}
		TextView my_title_txt = (TextView) findViewById(R.id.title_txt);
		my_title_txt.setText(bundle.getString("TitleSTR"));

		// d01position is a month number. Example: "3" gives tra_daily_03.plist.
		String plist_file = "tra_daily_" + String.format("%02d", Integer.parseInt(bundle.getString("d01position"))) + ".plist";
		try {
			rootDict = (NSDictionary) PropertyListParser.parse(getAssets().open(plist_file));
		} catch (Exception e) {
			e.printStackTrace();
		}

		keysKEY = rootDict.allKeys();
		String[] DayOfArray = new String[keysKEY.length];
		for (int i = 0; i < keysKEY.length; i++) {
			// The shown day drops the four-character prefix, while keysKEY keeps the full key for
			// lookup and title.
			DayOfArray[i] = keysKEY[i].substring(4);
		}
		SQLiteDatabase db = new DBOpenHelper(this, "b02config.db", null, 1).getWritableDatabase();
		String FONT_SIZE = DCSTools.read_database(db, "var_FONT_SIZE");
		db.close();
		// Unset keeps the default. Any other text must parse as an integer.
		if (!FONT_SIZE.equals("")) {
			var_FONT_SIZE = Integer.parseInt(FONT_SIZE);
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.row01b, R.id.weekofday, DayOfArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Applied on every bind, because rows are recycled. Example: 15 × 0.8 = 12.0,
				// which casts to 12, and 20 gives 16.
				View row = super.getView(position, convertView, parent);
				// 字型縮小，與 d01menu 相同
				((TextView) row.findViewById(R.id.weekofday)).setTextSize((int) (var_FONT_SIZE * (0.8)));
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Subclasses that do not override this method still land here, and their taps are ignored.
		if (keysKEY == null) {
			return;     // 子類別（s00search、B10note）的列表點選不播放
		}
		play_plist(this, keysKEY[position], (NSArray) rootDict.objectForKey(keysKEY[position]));
	}

	// 與 d00menu 今日讀經相同：章節清單存檔、標題存入資料庫、朗讀起點為 0，停止背景朗讀後開啟播放頁
	public static void play_plist(Activity activity, String PlayTitleSTR, NSArray keysVALUE) {
		// MODE_PRIVATE replaces any earlier list. The file and the FIELDS rows are written before
		// the player starts, so it finds them when it opens.
		try {
			OutputStream outputStream = activity.openFileOutput(activity.getString(R.string.a01toa02_plist), Context.MODE_PRIVATE);
			outputStream.write(keysVALUE.toXMLPropertyList().getBytes());
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		SQLiteDatabase db = new DBOpenHelper(activity, "b02config.db", null, 1).getWritableDatabase();
		DCSTools.update_database(db, "PlayTitleSTR", PlayTitleSTR);
		// Stored as the text "0", so playback begins at the first entry.
		DCSTools.update_database(db, "PlayIndexID", "0");
		db.close();

		activity.stopService(new Intent(activity, b05PlayService.class));
		activity.startActivity(new Intent(activity, b03player.class));
	}

	public void btn_back(View v) {
		// 按鈕模式返回
		finish();
	}

	public void btn_config(View v) {
		Intent mIntent = new Intent();
		mIntent.setClass(d02menu.this, b02config.class);
		startActivity(mIntent);
	}
}
