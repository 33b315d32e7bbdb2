/*
 * Shows the top-level menu as a list whose rows come from the asset tra_menu_00.plist, and starts
 * a different activity for each tapped row. Rows 1 and 2 are format strings filled with today's
 * date and with a reading date shifted by acc_date days. Row 2 also loads that day's entry from a
 * monthly plist, writes it to a private file, stores its title and a zero play index in the FIELDS
 * table, and opens either the text screen or the player depending on var_text_play. Each onStart
 * runs getConfig, showList and purchase_check in that order, and purchase_check can force
 * var_text_play back to 0.
 */
package org.zenvovio.sigaocan;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class d00menu  extends ListActivity {

	/**
	 * Draws each row from TitleOfArray. getView inflates row01b itself, so the layout id given to
	 * the constructor is not used for the rows shown here.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int id, String[] objects) {
			super(context, id, objects);
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row stays clickable, including rows whose text is only a heading.
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The row is inflated only when no recycled view is offered; the ViewHolder stored as
			// the tag lets reused rows skip findViewById.
			if (convertView == null) {

				convertView = getLayoutInflater()
						.inflate(R.layout.row01b, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.weekofday);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Both branches set every color because a recycled view may still carry the highlight
			// from the row it showed before.
			if(position == d00position) {
				viewHolder.textView.setBackgroundColor(Color.parseColor("#0282EF"));
				viewHolder.textView.setTextColor(Color.parseColor("#FFFFFF"));
				convertView.setBackgroundColor(Color.parseColor("#0282EF"));
				viewHolder.icon.setBackgroundColor(Color.parseColor("#0282EF"));
			}else {
				viewHolder.textView.setBackgroundColor(Color.parseColor("#000000"));
				viewHolder.textView.setTextColor(Color.parseColor("#FFFFFF"));
				convertView.setBackgroundColor(Color.parseColor("#000000"));
				viewHolder.icon.setBackgroundColor(Color.parseColor("#000000"));
			}

			viewHolder.textView.setTextSize(var_FONT_SIZE);
			// Html.fromHtml lets the plist titles carry markup instead of being shown as raw text.
			viewHolder.textView.setText(Html.fromHtml(TitleOfArray[position]));

			return convertView;
		}
	}

	public static class ViewHolder {
		TextView textView;
		ImageView icon;
	}

	private String[] TitleOfArray = null;
	private static final int unusePOSITION=9999;
	/**
	 * The sentinel stays in place until getConfig finds a stored d00position row.
	 */
	private int d00position=unusePOSITION;	// 紀錄上次在選單的點選位置

	private static final String  dbDBNAME = "b02config.db";
	private static final int  dbVERSION = 1;
	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;

	// 與今日相差的天數
	private int acc_date = 0;
	/**
	 * Static and read from the database by getConfig; the value "0" makes purchase_check hide the
	 * mode button.
	 */
	private static String store_extsd_path = "0";

	// 朗讀／文字顯示的切換設定
	private int var_FONT_SIZE = 15;
	private ImageButton btn_text_play = null;
	/**
	 * 1 opens b04ShowText for row 2 and 0 opens b03player. The value is persisted under the key
	 * var_text_play.
	 */
	private int var_text_play = 0;
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// 儲存目前位置
		String SQLstring = "INSERT OR REPLACE INTO " + "FIELDS"
		+ " (FIELD_NAME, FIELD_DATA) VALUES ( 'd00position' ,  '"+ position
		+ "' )";
		// The position is saved before navigating so that showList can highlight and scroll to
		// this row when the user comes back.
		db = helper.getWritableDatabase();
		db.execSQL(SQLstring);
		System.out.println(SQLstring);
		db.close();

		// Each position check below is independent; only the matching one sets the target class.
		Intent mIntent = new Intent();

		// 依據第一階目錄中的點選位置，去執行第二階目錄
		if (position == 0) {
			mIntent.setClass(d00menu.this, c01menu.class);
		}

		if (position == 1) {
			mIntent.setClass(d00menu.this, d01menu.class);
		}

		if (position == 2000) {
			mIntent.setClass(d00menu.this, E01menu.class);
		}

		if (position == 2) {
			// 由日期取出月份與日，再用 tra_daily_%02d.plist 取出當日經文範圍
			String today = getToday(acc_date);
			// getToday returns "MM-dd", so "03-07" gives month "03" (chars 0–1) and day "07"
			// (chars 3–4).
			String monthStr = today.substring(0, 2);
			String dateStr  = today.substring(3, 5);
			
			// February 29 reuses the February 28 entry of the February file.
			if( monthStr.equals("02") && dateStr.equals("29")) {
				dateStr="28";
			}			

			// The month is parsed and re-padded, so "03" becomes tra_daily_03.plist.
			String plist_file = "tra_daily_" + String.format("%02d", Integer.parseInt(monthStr)) + ".plist";
			System.out.println(plist_file);

			NSDictionary rootDict = null;
			try {
				rootDict = (NSDictionary) PropertyListParser.parse(getAssets().open(plist_file));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this.getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
			}

			String[] keysKEY = rootDict.allKeys();                      // plist 鍵值組
			// The day number minus one indexes the key array (day 7 → keysKEY[6]), so which entry
			// is chosen depends on the order allKeys returns.
			NSArray keysVALUE = (NSArray) rootDict.objectForKey(keysKEY[Integer.parseInt(dateStr)-1 ]);   // plist 每日讀經（多個章節範圍）的內容

			// 將 每日的 經文  存檔
			String filename = getString(R.string.a01toa02_plist);
			// Writes only the chosen day's array, as an XML plist, to the private file named by
			// a01toa02_plist; a failed write is printed and the flow continues.
			try {
				OutputStream outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
				outputStream.write(keysVALUE.toXMLPropertyList().getBytes());
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 將每日經文 標題  存入資料庫
			db = helper.getWritableDatabase();
			// The same key chosen above is stored as PlayTitleSTR.
			SQLstring = "INSERT OR REPLACE INTO " + "FIELDS"
			                 + " (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  '"+ keysKEY[Integer.parseInt(dateStr)-1 ]
			                 + "' )";
			db.execSQL(SQLstring);
			System.out.println(SQLstring);
			
			// 重置將當日的 朗讀起點為 0
			SQLstring = "INSERT OR REPLACE INTO " + "FIELDS"
                    + " (FIELD_NAME, FIELD_DATA) VALUES ( '" + "PlayIndexID" + "' ,  '"+ 0
                    + "' )";
			// PlayIndexID is reset to 0 so that the new day starts from its first item.
			db.execSQL(SQLstring);
			System.out.println(SQLstring);
			
			db.close();

			// 當日經文開始前，將背景朗讀服務終止
			stopService(new Intent(d00menu.this, b05PlayService.class));
			
			// In text mode the first element of the day's array is opened directly and the
			// function returns before the final startActivity.
			if (var_text_play==1) {
				mIntent = new Intent();
				mIntent.setClass(d00menu.this, b04ShowText.class);
				// Element 0 of this inner array, with its first four characters dropped, becomes
				// CHAP_NAME; element 3 becomes CHAP_VERS.
				NSArray list = (NSArray) keysVALUE.objectAtIndex(0);      // 0 即是第一章

				NSDictionary rootDict_Top = new NSDictionary();
				// The whole day array is wrapped under PlayIndexID and sent as the XML string
				// OutDict, together with a start index of 0.
				rootDict_Top.put("PlayIndexID", keysVALUE);

				String CHAP_NAME = list.objectAtIndex(0).toString().substring(4);
				String CHAP_VERS = list.objectAtIndex(3).toString();
				Bundle bundle = new Bundle();

				bundle.putString("CHAP_NAME", CHAP_NAME);
				bundle.putString("CHAP_VERS", CHAP_VERS);
				bundle.putInt("PlayIndexID", 0);
				bundle.putString("OutDict", rootDict_Top.toXMLPropertyList().toString());
				mIntent.putExtras(bundle);
				startActivity(mIntent);
				return;     // 已開啟文字頁面，不再走下面的流程
			}else {
				mIntent.setClass(d00menu.this, b03player.class);
			}
		}

		if (position == 3) {
			mIntent.setClass(d00menu.this, s00search.class);
		}

		if (position == 4) {
			mIntent.setClass(d00menu.this, a04book.class);
		}

		if (position == 5) {
			mIntent.setClass(d00menu.this, B10note.class);
		}

		if (position == 6) {
			mIntent.setClass(d00menu.this, D04moreapps.class);
		}

		if (position == 7) {
			mIntent.setClass(d00menu.this, d03webpage.class);
		}


		this.startActivity(mIntent);
	}   // onListItemClick

	/**
	 * Subtracts whole days in milliseconds; the 24L makes the product a long, so for example
	 * days_Ago = 30 subtracts 2,592,000,000 without int overflow. A negative value gives a future
	 * date.
	 */
	public String getToday(int days_Ago) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		long time = System.currentTimeMillis() - days_Ago*24L*60*60*1000;
		Date date = new Date(time);
		
		return sdf.format(date);
	}

	/**
	 * The custom title must be requested before setContentView. The helper is created here because
	 * getConfig, which onStart calls after onCreate, depends on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	System.out.println("d00menu.java");

    	// 選單內容加入
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.d00menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_date);

		btn_text_play = (ImageButton) findViewById(R.id.btn_text_play);

		helper = new DBOpenHelper(d00menu.this, dbDBNAME, null, dbVERSION);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 0 and 1 are the cases that onOptionsItemSelected switches on.
		menu.add(0, 0, 0, getText(R.string.str_about)) ;
		menu.add(0, 1, 1, getText(R.string.str_setting)) ;

		return super.onCreateOptionsMenu(menu);         // 功能選單
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent mIntent = new Intent();

		switch (item.getItemId()) {
		case 0:
			mIntent.setClass(d00menu.this, b01about.class);
			startActivity(mIntent);
			break ;
		case 1:
			mIntent.setClass(d00menu.this, b02config.class);
			startActivity(mIntent);
			break ;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onStart() {
		// getConfig runs first so that showList and the icon choice see the stored settings;
		// purchase_check runs last and may override var_text_play.
		super.onStart();

		getConfig();                        // 讀取 DB 所存的暫存參數到變數

		// 顯示列表內容
		showList();                         // 顯示列表內容

		// var_x 決定顯示
		if (var_text_play==1) {
			btn_text_play.setImageResource(R.drawable.icon_sw_text);
		}else {
			btn_text_play.setImageResource(R.drawable.icon_sw_play);
		}

		// 檢查購買內容
		purchase_check();
    }

	/**
	 * Hashes the device android_id plus a fixed suffix with MD5 and compares the result with
	 * b03player.isBuyTEXT, which b03player.purchase_info loads from store_extsd_path. On a
	 * mismatch the button is hidden and var_text_play = 0 is written to the database; on the "0"
	 * path the reset happens only in memory.
	 */
	public void purchase_check() {
		if (store_extsd_path.equals("0")) {
			btn_text_play.setVisibility(View.INVISIBLE); // 設定按鈕隱藏(需要加在 onCreate 之後)
			var_text_play = 0;
		} else {
			b03player.purchase_info(store_extsd_path);                                  // 找到付費檔案，轉換成 NSDictionary
			String purchase_str = Settings.Secure.getString(getBaseContext().getContentResolver(), "android_id")
					+ "PURCHASE_SALT_PLACEHOLDER";
			String ID_auth_temp = DCSTools.getMD5(purchase_str.getBytes());  // 把文字轉換 md5，然後與授權檔對照

			if (!b03player.isBuyTEXT.equals(ID_auth_temp)) {
				btn_text_play.setVisibility(View.INVISIBLE); // 設定按鈕隱藏(需要加在 onCreate 之後)
				var_text_play = 0;

				// 未購買，重置參數
				String SQLstring = "INSERT OR REPLACE INTO " + "FIELDS"
				                 + " (FIELD_NAME, FIELD_DATA) VALUES ( '" + "var_text_play" + "' ,  '"+ var_text_play
				                 + "' )";
				db = helper.getWritableDatabase();
				db.execSQL(SQLstring);
				db.close();
			}else {
				// 已購買，由設定決定顯示
				btn_text_play.setVisibility(View.VISIBLE);
			}
		}
	}

    /**
     * With acc_date = 1 on 03-07, row 1 shows "03-07" and row 2 shows "03-06". Config is reread
     * before the adapter is built so that the highlight uses the current d00position.
     */
    public void showList() {

		SimpleDateFormat df_MMdd = new SimpleDateFormat("MM-dd");
		String today_MMdd = df_MMdd.format(Calendar.getInstance().getTime());
		String reading_MMdd = getToday(acc_date);

    	NSArray data_00 = null;
		try {
			data_00 = (NSArray) PropertyListParser.parse(getAssets()
					.open("tra_menu_00.plist"));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this.getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
		}

		TitleOfArray = new String[data_00.count()];
		for (int ii = 0; ii < data_00.count(); ii++) {
			if(ii == 1 || ii == 2) {
				if(ii == 1) {
					TitleOfArray[ii] = String.format(data_00.objectAtIndex(ii).toString(), today_MMdd);
				}
				if(ii == 2) {
					TitleOfArray[ii] = String.format(data_00.objectAtIndex(ii).toString(), reading_MMdd);
				}
			}else {
				TitleOfArray[ii] = data_00.objectAtIndex(ii).toString();
			}

		}   // 取出陣列內容
		
		getConfig();                                // 讀取 DB 所存的暫存參數到變數
		
		setListAdapter(new MyCustomAdapter(d00menu.this, R.layout.row01a, TitleOfArray));
		System.out.println("onStart()，d00position" + String.valueOf(d00position));
		// Selecting the row before the saved one places it at the top, so the saved row appears
		// just below it.
		setSelection(d00position-1);

    }
    
    
    
    /**
     * Reads four keys in one query. Keys without a row leave the field unchanged, and every value
     * except store_extsd_path is parsed as an int.
     */
    public void getConfig() {
		String SQLstring = "SELECT FIELD_NAME , FIELD_DATA FROM " + "FIELDS"
				+ " WHERE FIELD_NAME IN " + "( 'd00position' , 'var_FONT_SIZE' , 'var_text_play' , 'store_extsd_path' )";
		Cursor cursor;
    	
		db = helper.getWritableDatabase();
		if (!db.isOpen()) {
			System.out.println("讀取失敗，getConfig");
			return;
		}
		cursor = db.rawQuery(SQLstring, null);

		while (cursor.moveToNext()) {
			int col_0 = cursor.getColumnIndex("FIELD_NAME");
			int col_1 = cursor.getColumnIndex("FIELD_DATA");
			String field_name = cursor.getString(col_0);
			String field_data = cursor.getString(col_1);

			if (field_name.equals("d00position")) {
				d00position = Integer.parseInt(field_data);
				System.out.println("getConfig (d01) d00position: " + field_data);
			}

			if (field_name.equals("var_FONT_SIZE")) {
				var_FONT_SIZE = Integer.parseInt(field_data);
			}

			if (field_name.equals("var_text_play")) {
				var_text_play = Integer.parseInt(field_data);
			}

			if (field_name.equals("store_extsd_path")) {
				System.out.println("getConfig (b03) store_extsd_path: " + field_data);
				store_extsd_path = field_data;
			}
		}   // end while

			cursor.close();
			db.close();

	} // getConfig     End

	public void btn_back(View v) {
		// 按鈕模式返回
		finish();
	}

	public void btn_date_pre(View v) {
		// Incrementing moves the reading date one day earlier, because getToday subtracts acc_date
		// days.
		acc_date++;
		showList();
	}

	public void btn_date_rst(View v) {
		acc_date=0;
		showList();
	}

	public void btn_date_nex(View v) {
		// Decrementing moves the reading date one day later.
		acc_date--;
		showList();
	}

	public void btn_config(View v) {
		Intent mIntent = new Intent();
		mIntent.setClass(d00menu.this, b02config.class);
		startActivity(mIntent);
	}
	
	/**
	 * Switching to text mode stops b05PlayService. Either new value is persisted, so getConfig
	 * restores it on the next onStart.
	 */
	public void btn_text_play(View v) {
		if(var_text_play == 0)
		{
			btn_text_play.setImageResource(R.drawable.icon_sw_text);
			var_text_play = 1;

			stopService(new Intent(d00menu.this, b05PlayService.class));
		}else {
			btn_text_play.setImageResource(R.drawable.icon_sw_play);
			var_text_play = 0;
		}

		db = helper.getWritableDatabase();
		String SQLstring = "INSERT OR REPLACE INTO " + "FIELDS"
		                 + " (FIELD_NAME, FIELD_DATA) VALUES ( 'var_text_play' ,  '"+ var_text_play
		                 + "' )";
		db.execSQL(SQLstring);
		System.out.println(SQLstring);
		db.close();
	}
}
