/*
 * Manages the settings screen. Three checkboxes write store_extsd_path, saveToSDCard and
 * saveToSDCard_bat to FIELDS, and a spinner writes var_FONT_SIZE. Checkbox and spinner states are
 * loaded from FIELDS in onCreate. The download button starts b02DownService, whose progress
 * broadcasts update text_down through downReceiver while the screen exists.
 */
package org.zenvovio.sigaocan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

// 設定：儲存空間、播放時存檔、先下載整個清單、字型大小；全部音檔下載 (b02DownService)
public class b02config extends E01menu {

	private static final String  dbDBNAME = "b02config.db";
	private static final int  dbVERSION = 1;
	private DBOpenHelper helper = null;
	/**
	 * Reused for each short open-write-close. It is never left open between calls.
	 */
	private SQLiteDatabase db = null;

	private CheckBox chk_store, chk_save, chk_save_bat;
	private TextView text_down;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b02config);
		((TextView) findViewById(R.id.title_txt)).setText(getText(R.string.str_setting));

		chk_store = (CheckBox) findViewById(R.id.chk_store);
		chk_save = (CheckBox) findViewById(R.id.chk_save);
		chk_save_bat = (CheckBox) findViewById(R.id.chk_save_bat);
		text_down = (TextView) findViewById(R.id.text_down);

		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		db = helper.getWritableDatabase();
		String store_extsd_path = DCSTools.read_database(db, "store_extsd_path");
		// Checked means a real path is stored. Empty or "0" means storage is off, which is the
		// test B10note and s00search also apply.
		chk_store.setChecked(!store_extsd_path.equals("") && !store_extsd_path.equals("0"));
		chk_save.setChecked(DCSTools.read_database(db, "saveToSDCard").equals("1"));
		chk_save_bat.setChecked(DCSTools.read_database(db, "saveToSDCard_bat").equals("1"));
		String var_FONT_SIZE = DCSTools.read_database(db, "var_FONT_SIZE");
		db.close();

		final String[] font_sizes = getResources().getStringArray(R.array.font_sizes);
		Spinner spn_font_size = (Spinner) findViewById(R.id.spn_font_size);
		// An unset size falls back to "15", the same default d02menu uses. An unknown value
		// selects position 0.
		spn_font_size.setSelection(Math.max(0, Arrays.asList(font_sizes).indexOf(var_FONT_SIZE.equals("") ? "15" : var_FONT_SIZE)));
		spn_font_size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				db = helper.getWritableDatabase();
				DCSTools.update_database(db, "var_FONT_SIZE", font_sizes[position]);
				db.close();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Paired with the unregisterReceiver in onDestroy.
		registerReceiver(downReceiver, new IntentFilter("org.zenvovio.sigaocan.b02_broadcastbuffer"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downReceiver);
	}

	// 三個勾選框：儲存到 App 的檔案資料夾（或 "0" 不儲存）、播放時存檔、先下載整個清單
	public void btn_check(View v) {
		db = helper.getWritableDatabase();
		// Storing the files folder path turns storage on, and "0" turns it off. All three fields
		// are rewritten on any checkbox click.
		DCSTools.update_database(db, "store_extsd_path", chk_store.isChecked() ? getFilesDir().getPath() : "0");
		DCSTools.update_database(db, "saveToSDCard", chk_save.isChecked() ? "1" : "0");
		DCSTools.update_database(db, "saveToSDCard_bat", chk_save_bat.isChecked() ? "1" : "0");
		db.close();
	}

	public void btn_down_all(View v) {
		// Checks the checkbox state rather than the stored field. The two match once btn_check has
		// run.
		if (!chk_store.isChecked()) {
			Toast.makeText(this, getString(R.string.str_b03_no_sdCard), Toast.LENGTH_SHORT).show();
			return;
		}
		startService(new Intent(this, b02DownService.class));
	}

	// b02DownService 的下載進度：buffering 1 下載中，0 完成
	private BroadcastReceiver downReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The constant comes first so that a missing extra gives false. Anything other than
			// "1" shows the done message.
			if ("1".equals(intent.getStringExtra("buffering"))) {
				// Example: StatusValue "45" and name a.mp3 give the download label, then 45%
				// a.mp3.
				text_down.setText(getString(R.string.str_b02_download) + " " + intent.getStringExtra("StatusValue") + "% "
						+ intent.getStringExtra("Mp3SaveName"));
			} else {
				text_down.setText(getString(R.string.str_b02_done));
			}
		}
	};
}
