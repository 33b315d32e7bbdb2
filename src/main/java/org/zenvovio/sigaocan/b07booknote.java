/*
 * Lets the user save, edit or delete a note bookmarked against one audio entry, and mark that
 * entry's cached file for deletion. onCreate decodes the entry from the OutDict extra, whose index
 * 1 link is the BOOKMARK key. onStart reads the storage folder, shows the delete checkbox only
 * when the cached .enc file exists, and loads any saved note. The save and delete buttons write to
 * BOOKMARK and close the screen, asking for confirmation first when the checkbox is ticked. Each
 * database step opens and closes its own connection through DBhelper.
 */
package org.zenvovio.sigaocan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class b07booknote extends Activity {

	// Intent Service
	public static final String BROADCAST_BUFFER = "tw.org.twgbr.audioclouddrm.broadcastbuffer";

	// Intent to service
	Intent bufferIntent;	
	
	private  static final String dbDBNAME =  "b02config.db";
	private  static final int dbVERSION = 1 ;
	// 資料庫物件
	private DBOpenHelper DBhelper = null;
	/**
	 * Each query or write below opens this connection and closes it again before moving on.
	 */
	private SQLiteDatabase db  = null;
	
	// 刪除文檔勾選框
	private CheckBox check_DeleteFile = null;

	/**
	 * Entry parsed from the OutDict extra: index 0 is the title and index 1 the link. Each read of
	 * these two entries drops the first four characters with substring(4).
	 */
	private  NSArray OutDict;
	// 書籤編輯	
	private  EditText   editText_BookMark ;	
	private  TextView text_Title ;
	
	// 儲存路徑
	private static String store_extsd_path = "0";	
	
	// 快取檔名
	private String strfilesPath = "";
	
	// 來源   撥放章名稱，直接用。b02文章名稱。
	private String strAudioLink	= "0";
	
	/**
	 * Holds the text null unless the caller passes PlayTitleSTR. When it equals the booknote
	 * string, the screen works in note-only mode: it reads the stored book number and updates only
	 * the note.
	 */
	private String PlayTitleSTR = "null" ;
	/**
	 * Book number saved as FIELD_DATA3. It is static, so all instances share it; onCreate
	 * overwrites it from the extras and, in note-only mode, from the stored bookmark.
	 */
	private static String PlayBookSTR = "null" ;		
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println( "-------- b07booknote onCreate --------" );

		// 自訂標題列
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// FEATURE_CUSTOM_TITLE, requested just above, only takes effect when asked for before the
		// content view is set, and its title layout can be applied only after that.
		setContentView(R.layout.b07booknote);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_note);
		
		// 建立 編輯物件
		editText_BookMark 	= (EditText) findViewById(R.id.editText_BookMark);
		
		// 取得helper物件
		DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		
		bufferIntent = new Intent( b07booknote.BROADCAST_BUFFER );
		
		// 傳入的字串字典參數
		// 接收bundle資料	         
		Bundle bundle = this.getIntent().getExtras();
        // {字串-字典-陣列} OutDictSTR
        String OutDictSTR  = bundle.getString("OutDict");
        // 書本編號
        b07booknote.PlayBookSTR = bundle.getString("PlayBookSTR");
        // 書籤管理模式 (R.string.booknote) 只更新註記；未傳入時為 "null"
        PlayTitleSTR = bundle.getString("PlayTitleSTR", PlayTitleSTR);
        
        
        // {字串-字典-陣列} OutDict
        try {
				// A parse failure is only printed and leaves OutDict null.
				OutDict = (NSArray)PropertyListParser.parse(OutDictSTR.getBytes());
				}
				catch (Exception e1) {
					e1.printStackTrace();
				 }
        
        TextView txt_title = (TextView) findViewById(R.id.title_txt);
        txt_title.setText(getText(R.string.app_name) +" - "+getString(R.string.str_BookEdit));
        

        
        text_Title 	= (TextView) findViewById(R.id.text_Title);
        String OutTTL_temp = OutDict.objectAtIndex(0).toString();
        // The first four characters are dropped and the rest is rendered as HTML.
        OutTTL_temp = OutTTL_temp.substring(4);
        text_Title.setText(Html.fromHtml(OutTTL_temp));
        
        // 來源   撥放章名稱，直接用。b02文章名稱。
        strAudioLink = OutDict.objectAtIndex(1).toString();
        strAudioLink = strAudioLink.substring(4);
        
        // In note-only mode the bookmark already exists, so its stored book number replaces the
        // extra. With several matching rows the last one read wins; with none, the extra stays.
        if (PlayTitleSTR.equals( getString(R.string.booknote) )){
			String selectAll = " SELECT FIELD_DATA3 FROM BOOKMARK " +
				"WHERE WEB_ADDR = ? " ;
			System.out.println( "SQLQR "+selectAll);
			
			// 取得可寫入的 SQLiteDatabase 物件
			db = DBhelper.getWritableDatabase();
						
			// 宣告 Cursor 物件，執行 rawQuery()  進行資料搜尋
			Cursor cursor = db.rawQuery(selectAll, new String[] { strAudioLink });

			// 讀取 Cursor 內的資料
			while(cursor.moveToNext()) {		    
				PlayBookSTR = cursor.getString(cursor.getColumnIndex("FIELD_DATA3"));
				
			   }

			// 關閉 Cursor, 釋放 Cursor 物件所佔的記憶體
			cursor.close();
			// 關閉資料庫，釋放 SQLiteDatabase 物件所佔的記憶體
			db.close();	
			
		}

        
		// 儲存資料夾編碼資料  strAudioLink
        strfilesPath = "Cache" + "_" + DCSTools.getMD5( strAudioLink.getBytes() ) + ".zip" ;
        
        
        //======  勾選砍檔
        // 取得 R.id.check 按鈕物件
        check_DeleteFile = (CheckBox)findViewById(R.id.check_DeleteFile);
        
        // 為 check 加上事件處理方法
        check_DeleteFile.setOnClickListener(new CheckBox.OnClickListener() {
            // The cache name is Cache_ plus the MD5 of the link plus .zip. A tick stores that name
            // in the check_DeleteFile row of FIELDS, and clearing the box stores the text null.
            public void onClick(View chk) {
       				// 選取項目
					String checkTEMP = "null";
					
					CheckBox checkBox = (CheckBox) chk;
					
					
					if (checkBox.isChecked()){
						System.out.println( "1" );
						checkTEMP = strfilesPath;
						}
						else {
							System.out.println( "2" );
							checkTEMP = "null";
							}
					
					// 儲存選取項目之 已刪檔案名稱  strfilesPath
    				String insertSQL = "INSERT OR REPLACE INTO FIELDS " +
    						"(FIELD_NAME, FIELD_DATA) " +
    						"VALUES ( 'check_DeleteFile' ,  '"+checkTEMP+"' )" ;
    				
    				
    				// 取得可寫入的 SQLiteDatabase 物件
    	    		db = DBhelper.getWritableDatabase();
    	    		
    	    		// Run SQL statement.
    	    		db.execSQL(insertSQL);
    	    		// 關閉資料庫，釋放 SQLiteDatabase 物件所佔的記憶體
    	    		db.close();
    	    		System.out.println( "事件：刪除文檔 "+ insertSQL );												
            }
        });
	}
	
	
	
	@Override
	protected void onStart() {
		// Also runs when the user comes back from the settings screen opened by btn_config, so a
		// changed storage folder is picked up and the checkbox is checked again.
		super.onStart();

		// 設定所有專屬變數
		getConfig();
		
		// 判斷附加檔案是否存在
		File encFile = new File( store_extsd_path, strfilesPath+".enc");
		// The checkbox appears only when the cache name plus .enc exists in the storage folder,
		// and its label adds that file's size in bytes. INVISIBLE keeps its space in the layout.
		if(encFile.exists()) {
			// 產生副檔狀態
			check_DeleteFile.setText(getString(R.string.str_DeleteFile)+String.format("，%d 位元組",  encFile.length()));
			check_DeleteFile.setVisibility(View.VISIBLE);
			}	else {
					check_DeleteFile.setVisibility(View.INVISIBLE);
				}
		System.out.println("  encFile.exists:  "+encFile.toString());
		
		
		// 判斷書籤是否存在
		String BookMarkInfo = is_bookmark();
		
		// 取得書籤，寫入IO
		try {
				
				// Notes are stored URL-encoded, so the text is decoded before it is shown. The
				// text null means no bookmark and leaves the editor as it is.
				if (!BookMarkInfo.equals("null") ){
						 editText_BookMark.setText( URLDecoder.decode(BookMarkInfo, "UTF-8") );
				 }
			
			} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	public void btn_bookmark_add (View v) {
					
		// With the box ticked, saving waits for a confirm dialog. Yes saves while the FIELDS row
		// still names the cache file; No first resets that row to null and then saves. The method
		// returns at once because the dialog does not block.
		if ( check_DeleteFile.isChecked() ) {
			
			// 刪檔
    		new AlertDialog.Builder(this)
    		.setIcon(android.R.drawable.ic_dialog_alert)
    		.setTitle("提示")
    		.setMessage("確定要刪除文檔？")
    		.setPositiveButton("是", new DialogInterface.OnClickListener() {
      		public void onClick(DialogInterface dialog, 
      				int whichButton) {

      			btn_bookmark_add_go();
      			}
      		})
      		.setNegativeButton("否", new DialogInterface.OnClickListener() {
      		public void onClick(DialogInterface dialog, 
      				int whichButton) {
      			{
    				// 儲存選取項目之 已刪檔案名稱
    				String insertSQL = "INSERT OR REPLACE INTO FIELDS " +
    						"(FIELD_NAME, FIELD_DATA) " +
    						"VALUES ( '"+"check_DeleteFile"+"' ,  '"+"null"+"' )" ;
    				
    				// 取得可寫入的 SQLiteDatabase 物件
    	    		db = DBhelper.getWritableDatabase();
    	    		
    	    		// Run SQL statement.
    	    		db.execSQL(insertSQL);
    	    		// 關閉資料庫，釋放 SQLiteDatabase 物件所佔的記憶體
    	    		db.close();
    	    		System.out.println( insertSQL );
      					}
      			
      			btn_bookmark_add_go();
      			}			
      		})
      		.show();	    		
      		return;		    		
			}
		
		// 直接儲存
		btn_bookmark_add_go();
		
		}
	
	
	/** * 儲存書籤 */
	public void btn_bookmark_add_go() {
		// 設定註解
		
		String b00_SQL_temp = null ;
		Object[] b00_SQL_args = null ;
		
		// A new bookmark stores the link as key, the encoded title, the whole entry as an XML
		// plist, the book number and the encoded note. In note-only mode only the note of the
		// existing row is updated.
		if (!PlayTitleSTR.equals( getString(R.string.booknote) )){
					
			try {
					// Every Java platform must support UTF-8, so the encoding exceptions are not
					// expected here.
					b00_SQL_args = new Object[] {
						OutDict.objectAtIndex(1).toString().substring(4) ,  	// 撥放章
					URLEncoder.encode(OutDict.objectAtIndex(0).toString().substring(4), "UTF-8") ,  	// 章名
									OutDict.toXMLPropertyList().toString() ,  	// plist
									String.valueOf(PlayBookSTR) ,  				// 聖經編號
					URLEncoder.encode(editText_BookMark.getText().toString(), "UTF-8")    }; // 註記	
			} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
			
			b00_SQL_temp = "INSERT OR REPLACE INTO BOOKMARK" +
					" ( WEB_ADDR, FIELD_DATA1, FIELD_DATA2, FIELD_DATA3 , FIELD_DATA4 ) " +
					"VALUES  " + " ( ? , ? , ? , ? , ? ) " ;
			}	else {
				// 更新資訊
				try {
					b00_SQL_args = new Object[] {
					URLEncoder.encode(editText_BookMark.getText().toString(), "UTF-8") ,
					OutDict.objectAtIndex(1).toString().substring(4) };
					b00_SQL_temp = "UPDATE BOOKMARK SET FIELD_DATA4 = ?"
					+" WHERE WEB_ADDR = ? " ;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				}
												
		System.out.println( "  b02SQL:  "+b00_SQL_temp);
				
		// 寫入書籤
	    db = DBhelper.getWritableDatabase();
	    // A null statement, which occurs only when building the update fails, skips the write; the
	    // screen closes either way.
	    if (b00_SQL_temp !=null )db.execSQL( b00_SQL_temp, b00_SQL_args );
	    
	    // 關閉資料庫，釋放 SQLiteDatabase 物件所佔的記憶體
	    db.close();
	    
        // 結束對話盒
        b07booknote.this.finish();
		
		}		
	
	
	public void btn_bookmark_del (View v) {
		
		// Same confirm pattern as btn_bookmark_add, ending in btn_bookmark_del_go.
		if ( check_DeleteFile.isChecked() ) {
			
			// 刪檔
    		new AlertDialog.Builder(this)
    		.setIcon(android.R.drawable.ic_dialog_alert)
    		.setTitle("提示")
    		.setMessage("確定要刪除文檔？")
    		.setPositiveButton("是", new DialogInterface.OnClickListener() {
      		public void onClick(DialogInterface dialog, 
      				int whichButton) {
      			btn_bookmark_del_go();
      			}
      		})
      		.setNegativeButton("否", new DialogInterface.OnClickListener() {
      		public void onClick(DialogInterface dialog, 
      				int whichButton) {
      			
      		{
				// 儲存選取項目之 已刪檔案名稱
				String insertSQL = "INSERT OR REPLACE INTO FIELDS " +
						"(FIELD_NAME, FIELD_DATA) " +
						"VALUES ( '"+"check_DeleteFile"+"' ,  '"+"null"+"' )" ;
				
				// 取得可寫入的 SQLiteDatabase 物件
	    		db = DBhelper.getWritableDatabase();
	    		
	    		// Run SQL statement.
	    		db.execSQL(insertSQL);
	    		// 關閉資料庫，釋放 SQLiteDatabase 物件所佔的記憶體
	    		db.close();
	    		System.out.println( insertSQL );
  					}
      		
      			
      			btn_bookmark_del_go();
      			}			
      		})
      		.show();	    		
      		return;		    		
			}
		
		// 直接刪除
		btn_bookmark_del_go();
		
		}
	
	/** * 刪除書籤 */
	public void btn_bookmark_del_go() {
		String b02_SQL = "delete from BOOKMARK where "+
				" WEB_ADDR = ? ";
		
		// 刪除書籤
		db = DBhelper.getWritableDatabase();  
		// Removes every row stored under this entry's link.
		db.execSQL( b02_SQL, new Object[] { OutDict.objectAtIndex(1).toString().substring(4) } );
	    db.close();			
				
		System.out.println( "  b02SQL:  "+b02_SQL);
        
		// 結束對話盒
        b07booknote.this.finish();
		}	

	/** * 離開對話盒 */	
	public void btn_back(View v) {
        b07booknote.this.finish();
		}
	
	
	/** * 進入設定視窗 */
	public void btn_config(View v) {
		Intent i = new Intent();
		i.setClass(b07booknote.this, b02config.class);
		startActivity(i);


		}	
	
	
	/** * 讀取系統參數檔a02Config */
	public void getConfig() {
		// 取得 store_extsd_path 設定
		  String selectAll = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " +
		    		"( 'store_extsd_path' )";

		  // 取得可寫入的 SQLiteDatabase 物件
		  db = DBhelper.getWritableDatabase();

		  // 如果資料庫未開啟
		  if(!db.isOpen()) {
		   System.out.println("讀取失敗，getConfig");

		  // 結束 getConfig()
		   return;
		  }

		  // 宣告 Cursor 物件，執行 rawQuery()
		  // 進行資料搜尋
		  Cursor cursor = db.rawQuery(selectAll, null);
		  

		  // 讀取 Cursor 內的資料
		  while(cursor.moveToNext()) {		    

		   // 取得 FIELD_NAME 與 FIELD_DATA 欄位的資料
		   int index = cursor.getColumnIndex("FIELD_NAME");
		   // Only the store_extsd_path row is requested. The field is static, so the folder read
		   // here is shared by all instances and stays "0" when no row exists.
		   int index02 = cursor.getColumnIndex("FIELD_DATA");

		   	String nameSTR = cursor.getString(index);
		   	String tempSTR = cursor.getString(index02);

		   // 回傳設定系統參數
		   if 		  (nameSTR.equals("store_extsd_path"))   {store_extsd_path = tempSTR; System.out.println("getConfig "+"(a02) store_extsd_path: "+tempSTR);}
		   

		   }

		  // 關閉 Cursor, 釋放 Cursor 物件所佔的記憶體
		  cursor.close();
		  // 關閉資料庫，釋放 SQLiteDatabase 物件所佔的記憶體
		  db.close();
		}
	
	
	/** * 取得書籤註記，沒有書籤時回傳 "null" */
	public String  is_bookmark() {

		// Returns the FIELD_DATA4 note of the last matching row, still URL-encoded, or the text
		// null when the link has no bookmark.
		String selectAll = " select  FIELD_DATA4 from BOOKMARK where " +  
				 "   WEB_ADDR = ? ";
		
		// 取得可寫入的 SQLiteDatabase 物件
		db = DBhelper.getWritableDatabase();

		// 宣告 Cursor 物件，執行 rawQuery()  進行資料搜尋
		Cursor cursor = db.rawQuery(selectAll,
				new String[] { OutDict.objectAtIndex(1).toString().substring(4) });

		// 書籤註記
		String txtSTR = "null";

		// 讀取 Cursor 內的資料
		while(cursor.moveToNext()) {		    
			txtSTR = cursor.getString(cursor.getColumnIndex("FIELD_DATA4"));
	   }
		
		// 關閉 Cursor, 釋放 Cursor 物件所佔的記憶體
		cursor.close();
		// 關閉資料庫，釋放 SQLiteDatabase 物件所佔的記憶體
		db.close();

		// 回傳結果
		return 	txtSTR;
		}
		
}
