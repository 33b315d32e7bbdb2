/*
 * Shows a screen for repeating a section of playback, where the current position comes in by
 * broadcast and is kept in mark_pt. The two mark buttons copy that position into static start and
 * end fields on b05PlayService. The checkbox sets the static play flag on the same class. Every
 * change redraws the same position-and-range line, so whatever those static fields hold is what
 * this screen displays.
 */
package org.zenvovio.sigaocan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

// 區段重複播放：設定起點、終點 (毫秒)，開關 b05PlayService 的 mark play
public class B09mark extends E01menu {

	/**
	 * Milliseconds. Set first from the mark_pt extra, then replaced by each seekprogress
	 * broadcast, and copied by the mark buttons.
	 */
	private int mark_pt = 0;       // 目前播放位置
	private TextView text_mark;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b09mark);

		Bundle bundle = getIntent().getExtras();
		// Calls getInt on the extras bundle directly, so the activity must be started with extras.
		mark_pt = bundle.getInt("mark_pt", 0);
		try {
			// OutDict is plist text. The title is the first entry of its PlayIndexID array, minus
			// its first four characters. On any parse or cast failure the layout's title text
			// stays as it is.
			NSDictionary PDict = (NSDictionary) PropertyListParser.parse(bundle.getString("OutDict").getBytes());
			NSArray PItemArray = (NSArray) PDict.objectForKey("PlayIndexID");
			((TextView) findViewById(R.id.title_txt)).setText(PItemArray.objectAtIndex(0).toString().substring(4));
		} catch (Exception e) {
			e.printStackTrace();
		}
		text_mark = (TextView) findViewById(R.id.text_mark);
		((CheckBox) findViewById(R.id.chk_mark_play)).setChecked(b05PlayService.conf_mark_play == 1);
		showMark();

		// Paired with the unregisterReceiver in onDestroy, so the receiver lives exactly as long
		// as the activity.
		registerReceiver(broadcastReceiver, new IntentFilter("org.zenvovio.sigaocan.seekprogress"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Start and end are both taken from the latest broadcast position, not from a value the user
	 * types.
	 */
	public void btn_mark_stat(View v) {
		b05PlayService.conf_mark_stat = mark_pt;
		showMark();
	}

	public void btn_mark_endx(View v) {
		b05PlayService.conf_mark_endx = mark_pt;
		showMark();
	}

	public void btn_mark_play(View v) {
		b05PlayService.conf_mark_play = ((CheckBox) v).isChecked() ? 1 : 0;
	}

	private void showMark() {
		// Example: 125000 ms gives 125000/60000 = 2 and 125000/1000%60 = 5, shown as 2:05.
		text_mark.setText(String.format("%d:%02d  [ %d:%02d - %d:%02d ]", mark_pt / 60000, mark_pt / 1000 % 60,
				b05PlayService.conf_mark_stat / 60000, b05PlayService.conf_mark_stat / 1000 % 60,
				b05PlayService.conf_mark_endx / 60000, b05PlayService.conf_mark_endx / 1000 % 60));
	}

	// 播放中的位置 (b05PlayService 的 seekprogress 廣播)
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The counter extra arrives as a string and is parsed to milliseconds before
			// redrawing.
			mark_pt = Integer.parseInt(intent.getStringExtra("counter"));
			showMark();
		}
	};
}
