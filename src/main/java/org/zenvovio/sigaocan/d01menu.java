/*
 * Lists the twelve months, each row showing a month label followed by a fixed reading-range
 * string, and opens d02menu for the tapped month. A tap stores the 0-based row as d01position in
 * the FIELDS table of b02config.db and passes the 1-based month and its label as extras. onStart
 * rereads the saved position and font size, rebuilds the adapter, and scrolls back near the saved
 * row.
 */
package org.zenvovio.sigaocan;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

public class d01menu  extends ListActivity {

	/**
	 * getView inflates row01b itself, and each row's text joins TitleOfArray and RangeOfArray at
	 * the same index.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int id, String[] objects) {
			super(context, id, objects);
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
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

			viewHolder.textView.setText(TitleOfArray[position] + " " + RangeOfArray[position]);

			// 字型縮小
			float var_weekday = (int) (var_FONT_SIZE * (0.8));
			// The font is 80% of the stored size, truncated to an int: 15 gives 12, and 17 gives
			// 13 (from 13.6).
			viewHolder.textView.setTextSize(var_weekday);


			// 設定內容状態
			if(position == d01position) {
				// Every color is set in both branches so that recycled rows lose a highlight from
				// an earlier position.
				viewHolder.textView.setBackgroundColor(Color.parseColor("#0282EF"));
				viewHolder.textView.setTextColor(Color.parseColor("#FFFFFF"));
				viewHolder.icon.setBackgroundColor(Color.parseColor("#0282EF"));
				convertView.setBackgroundColor(Color.parseColor("#0282EF"));
			}else {
				viewHolder.textView.setBackgroundColor(Color.parseColor("#000000"));
				viewHolder.textView.setTextColor(Color.parseColor("#FFFFFF"));
				viewHolder.icon.setBackgroundColor(Color.parseColor("#000000"));
				convertView.setBackgroundColor(Color.parseColor("#000000"));
			}

			return convertView;
		}
	}

	public static class ViewHolder {
		TextView textView;
		ImageView icon;
	}

	private String[] TitleOfArray = null;
	private String[] RangeOfArray = null;
	private static final int unusePOSITION=9999;
	/**
	 * onStart compares against this sentinel to tell that no position has been stored yet.
	 */
	private int d01position=unusePOSITION;

	private static final String  dbDBNAME = "b02config.db";
	private static final int  dbVERSION = 1;
	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;

	private int var_FONT_SIZE = 15;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// 儲存目前位置
		db = helper.getWritableDatabase();
		// The 0-based row is stored so that onStart can scroll back to it after the user returns
		// from d02menu.
		String SQLstring = "INSERT OR REPLACE INTO " + "FIELDS"
				+ " (FIELD_NAME, FIELD_DATA) VALUES ( 'd01position' ,  '"+ position
				+ "' )";
		db.execSQL(SQLstring);
		System.out.println("保存頁面點選記錄:" + SQLstring);
		db.close();
		
		// 傳遞變數到下一頁
		Intent mIntent = new Intent();
		mIntent.setClass(d01menu.this, d02menu.class);

		// 在 mIntent 添加變數
		Bundle bundle = new Bundle();
		// The extra is 1-based and a string, so row 0 sends "1"; the database copy stays 0-based.
		bundle.putString("d01position", String.valueOf(position+1));
		bundle.putString("TitleSTR", TitleOfArray[position]);

		mIntent.putExtras(bundle);

		this.startActivity(mIntent);
	}   // onListItemClick

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	System.out.println("d01menu.java");

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.d01menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);

		// The title shows the app name and today's date in MM-dd form.
		String today_MMdd = (String) DateFormat.format("MM-dd", Calendar.getInstance().getTime());
		TextView my_title_txt = (TextView) findViewById(R.id.title_txt);
		my_title_txt.setText(getText(R.string.app_name) + " (" +today_MMdd+")");


		// 各月份的章節經文範圍
		String[] header_M_D = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
		// Index-aligned with header_M_D: entry i is the range text for month i+1.
		String[] range_OfMonth = {"創)1-出)26; 太)1-太)20", "出)27-民)19; 太)21-可)6", "民)20-士)12; 可)7-路)6", "士)13-王上)9; 路)6-路)21", "王上)10-代下)14; 路)21-約)12", "代下)15-伯)19; 約)12-徒)10", "伯)20-詩)56; 徒)10-羅)3", "詩)57-詩)134; 羅)4-林前)11", "詩)135-賽)10; 林前)12-弟)3", "賽)11-耶)23; 弟)4-提多)1", "耶)24-結)39; 提多)2-彼後)2", "結)40-瑪)4; 彼後)3-啟)22"};
		RangeOfArray = new String[12];
		TitleOfArray = new String[12];
		// Both arrays are filled at the same index, so row i always pairs a month label with its
		// own range.
		for ( int i = 0; i < 12; i++ )
		{
			TitleOfArray[i] = header_M_D[i] +" 月 ";
			RangeOfArray[i] = range_OfMonth[i] ;
		}

		helper = new DBOpenHelper(d01menu.this, dbDBNAME, null, dbVERSION);

		// This first adapter is replaced in onStart once getConfig has loaded the font size and
		// the highlighted row.
		setListAdapter(new MyCustomAdapter(d01menu.this, R.layout.row01a, TitleOfArray));
	}   // onCreate

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, getText(R.string.str_about)) ;
		menu.add(0, 1, 1, getText(R.string.str_setting)) ;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent mIntent = new Intent();

		switch (item.getItemId()) {
			case 0:
				mIntent.setClass(d01menu.this, b01about.class);
				startActivity(mIntent);
				break ;
			case 1:
				mIntent.setClass(d01menu.this, b02config.class);
				startActivity(mIntent);
				break ;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();

		getConfig();                        // 讀取 DB 所存的暫存參數
		setListAdapter(new MyCustomAdapter(d01menu.this, R.layout.row01a, TitleOfArray));
		System.out.println("onStart()，d01position" + String.valueOf(d01position));
		// Scrolling happens only once a position has been stored.
		if( d01position < unusePOSITION ) {
			// 跳回上次點選位置的前一列
			if(d01position>0) {
				// The list scrolls to the row above the saved one (saved 5 → 4); row 0 stays at 0
				// because -1 is not a row.
				setSelection(d01position-1);
			}else {
				setSelection(d01position);
			}
		}
	}    // onStart end

	/**
	 * Missing keys leave the defaults in place, and the database is opened and closed on every
	 * call.
	 */
	public void getConfig() {
		String SQLstring = "SELECT FIELD_NAME , FIELD_DATA FROM " + "FIELDS"
				+ " WHERE FIELD_NAME IN " + "( 'd01position' , 'var_FONT_SIZE' )";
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

			if (field_name.equals("d01position")) {
				d01position = Integer.parseInt(field_data);
				System.out.println("getConfig (d01) d01position: " + field_data);
			}

			if (field_name.equals("var_FONT_SIZE")) {
				var_FONT_SIZE = Integer.parseInt(field_data);
			}
		}
		cursor.close();
		db.close();

	} // getConfig     End


	public void btn_back(View v) {
		// 按鈕模式返回
		finish();
	}

	public void btn_config(View v) {
		// Opens the same settings screen as menu item 1.
		Intent mIntent = new Intent();
		mIntent.setClass(d01menu.this, b02config.class);
		startActivity(mIntent);
	}
}
