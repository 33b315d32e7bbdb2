/*
 * Shows one chapter's verses in up to four chosen languages, interleaved verse by verse, with
 * copy, collection and playback controls around the list. onCreate builds TaskALL, a queue of
 * database and font files. onStart works through it one entry at a time: each entry is either
 * copied out of the APK or downloaded with resume support, and progress goes out as broadcasts
 * that drive a progress dialog. When the last entry finishes, AsyncTask_Next loads the fonts,
 * rereads the config table, queries each selected language's database and binds the merged arrays
 * to MyCustomAdapter. Those merged arrays must exist before any list row, copy or collection
 * action can run. The previous and next buttons, the seek bar and the seek-progress receiver keep
 * the shown chapter in step with the separate play service through broadcasts.
 */
package org.zenvovio.sigaocan;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

public class b04ShowText extends ListActivity implements SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Static storage root for the downloaded databases and fonts, overwritten by getConfig from
	 * the config table; the value "0" means no path is configured, which makes ShowText_next
	 * refuse to change chapters and skips opening the external notes database.
	 */
	private static String store_extsd_path = "0";   
	
	// 章節列表 (a01toa02_plist)
	private static NSArray rootArray;
	
	// *** seekBar 連動播放   
	private static TextView str_timeStart , str_timeLeft;  
	/**
	 * Max and progress are in milliseconds, set by updateUI from the play service's broadcasts and
	 * read back by onProgressChanged when the user drags.
	 */
	private static SeekBar seekBar;        	
	/**
	 * These intents are reused for every send, so extras put earlier stay attached; for example a
	 * completion broadcast from bufferIntent still carries the last StatusValue and Mp3SaveName.
	 */
	Intent bufferIntent, seekBar_intent, ctrlIntent;	
	/**
	 * Shorter side of the screen in pixels, so that the button sizes computed by FixIcon are the
	 * same in portrait and landscape.
	 */
	private int sp_width;
	
	// *********************************************
	// 播放按鈕
	private ImageButton btn_Play  = null;
	private ImageButton btn_mark_pt  = null;
	
	// 記錄上次選取項目
	private int b04position = unusePOSITION;
	/**
	 * Copy or download progress in percent (0 to 100), written on the background thread and packed
	 * into each buffering broadcast.
	 */
	private int download_status_int = 0; 
	/**
	 * Index of the TaskALL entry now running; reset to 0 in onStart and advanced by each task's
	 * onPostExecute until the entry flagged as last.
	 */
	private int download_AsyncTask_idx = 0;  
	/**
	 * File name shown under the progress dialog message; each background task sets it before
	 * streaming.
	 */
	private String download_AsyncTask_run = "Download";
	
	// 產生並執行 AsyncTask   线程  (column list)
	private download_AsyncTask download_Asy = null; 
	/**
	 * Only one online download runs at a time: AsyncTask_DownLoad cancels this one before it
	 * starts a new one.
	 */
	private download_AsyncOnline download_Online = null; 
	/**
	 * Created once by BufferDialogue on the first buffering broadcast, and nulled whenever it is
	 * dismissed so that the next broadcast can create it again.
	 */
	private ProgressDialog pdBuff = null ;        // 下載進度缓冲视窗
	
	/**
	 * Each entry is an NSArray of file name, expected byte length as a string and, for downloads
	 * only, a URL; AsyncTask_Run treats three entries as a download and two as a copy from the
	 * APK.
	 */
	NSArray TaskALL = null;             // 下載任務陣列組合
	
	/**
	 * Passed in by the caller; an empty string hides every playback control and switches the
	 * long-press menu to its alternative string array.
	 */
	private String strOutDict = null;
	/**
	 * Parsed from the language plist; each key names a language and its value array holds, by
	 * index, 1 the right-align flag, 2 the font number, 3 the database length and, when present, 4
	 * the download URL.
	 */
	private NSDictionary rootDict = null;
	private NSArray oneArray = null;
	
	/**
	 * Arguments of the last online download, kept so that DownContinue can retry it; cleared once
	 * a download succeeds.
	 */
	private NSArray GRL_ARY = null ;
	
	/**
	 * Language entries from rootDict for the four display slots, looked up again in
	 * AsyncTask_Next; rows use them for alignment and font.
	 */
	private NSArray Ver01_Array     = null;
	private NSArray Ver02_Array     = null;
	private NSArray Ver03_Array     = null;
	private NSArray Ver04_Array     = null;
	
	/**
	 * Style plist: ColorArray holds its keys, and a slot's FONTSTYLE value indexes ColorArray to
	 * reach a text and background colour pair.
	 */
	private NSDictionary ColorDict     = null;
	private String[] ColorArray   = null;
	/**
	 * VERLANG values index this array; index 0 is skipped when TaskALL is built, and dropping the
	 * first four characters of a key gives both the database file name and its table name.
	 */
	private String[] names1ST   = null;   // 1st col BibleLang.plist ( 即語言名稱 )
	private String faceRIGHT   = null;   // 是否為靠右對齊
	
	private String CHAP_NAME  = null;  // 標題
	private String CHAP_VERS  = null;  // 書卷,章
	
	/**
	 * Filled by AsyncTask_Next from the downloaded font files; a language's font number "1" to "8"
	 * in rootDict chooses one of these eight for its rows.
	 */
	private Typeface faceTYPE_1  = null ;
	private Typeface faceTYPE_2  = null ;
	private Typeface faceTYPE_3  = null ;
	private Typeface faceTYPE_4  = null ;
	private Typeface faceTYPE_5  = null ;
	private Typeface faceTYPE_6  = null ;
	private Typeface faceTYPE_7  = null ;
	private Typeface faceTYPE_8  = null ;
	
	/**
	 * Text size for every row; 20 is used until getConfig finds a FONT_SIZE row.
	 */
	private int    FONT_SIZE  =  20;
	private int    VAR_FONT   =   1;
	/**
	 * Slot 1 is always queried, while slots 2 to 4 are skipped whenever their value is 0.
	 */
	private int    VERLANG_1  =   1;   // 現在選擇的語言編號 (線上)
	private int    VERLANG_2  =   0;
	private int    VERLANG_3  =   0;
	private int    VERLANG_4  =   0;
	
	/**
	 * Index into ColorArray for each slot's colour style.
	 */
	private int    FONTSTYLE_1 = 0;   // 選擇語言的顏色編號 (Config)
	private int    FONTSTYLE_2 = 0;
	private int    FONTSTYLE_3 = 0;  
	private int    FONTSTYLE_4 = 0;
	
	/**
	 * Per-slot verse texts and verse numbers from dbQuery, in verse order, with NUMofARY_n giving
	 * how many are valid.
	 */
	private String[] BODYARY_1 = null ;   // TextsOfArray
	private String[] BODYARY_2 = null ;
	private String[] BODYARY_3 = null ;
	private String[] BODYARY_4 = null ;
	private String[] VERSARY_1 = null ;   // VERNmOfArray
	private String[] VERSARY_2 = null ;
	private String[] VERSARY_3 = null ;
	private String[] VERSARY_4 = null ;
	
	/**
	 * AsyncTask_Next resets these to 0 before it queries, so a slot turned off since the last load
	 * adds no rows.
	 */
	private int NUMofARY_1 = 0 ;       // 記錄搜尋到的陣列數量
	private int NUMofARY_2 = 0 ;
	private int NUMofARY_3 = 0 ;
	private int NUMofARY_4 = 0 ;
	/**
	 * Size of the temporary query buffers and of POSofArray, so a merged chapter may hold at most
	 * 3000 rows; also used as the "no style" marker in VAR_FONT.
	 */
	private static final int NONEGRP   = 3000; 
	private static final int dbVERSION = 1;
	/**
	 * Marker for "no remembered list position"; AsyncTask_Next restores a saved position only when
	 * it differs from this.
	 */
	private static final int unusePOSITION = 9999;
	
	/**
	 * Merged list in row order: for row r, TextsOfArray[r] is the text, VERNmOfArray[r] the verse
	 * number and LanguOfArray[r] the slot (1 to 4) it came from.
	 */
	private String[] TextsOfArray = null ;   // Key
	private String[] VERNmOfArray = null ;   // Verse_NO
	private int[]    LanguOfArray = null ;   // Lang_NO
	/**
	 * 1-based position of each merged row within its own slot, so rows from different languages
	 * for the same verse share a value; 0 means the row was never filled.
	 */
	private int[]    POSofArray   = new int[NONEGRP];    // 給經文集匯集使用
	
	/**
	 * Scratch buffers dbQuery fills before it copies into arrays of the exact size.
	 */
	private String[] TMPofArray  = new String[NONEGRP];
	private String[] VERofArray  = new String[NONEGRP];
	
	/**
	 * DBhelper opens the config database that also receives verse notes when no external path is
	 * usable; DBhelper_EXT holds notes under store_extsd_path.
	 */
	private DBOpenHelper DBhelper     = null ;  
	private DBOpenHelper DBhelper_EXT = null ;  	
	private SQLiteDatabase database   = null;
	
	private static final String dbDBNAME    = "b02config.db";   // 設置資料庫
	
	private final Handler handler = new Handler();
	/**
	 * Index into rootArray of the chapter on show; the extra from the intent sets it, and prev,
	 * next and the play service's broadcasts change it.
	 */
	private int PlayIndexID = 999 ;  // 傳入的章節序號
	
	/**
	 * Row that was long-pressed, saved because the dialog's click handler gets a position in the
	 * menu, not in the verse list.
	 */
	private int edit_position = 0;
	
	ListView    lstChpNode       = null;
	/**
	 * When 1, the screen shows text only: play controls are hidden and prev/next never start the
	 * play service.
	 */
	private int var_text_play = 0 ;  
	
	/**
	 * Replaces the SERVERIP2 token in each download URL when AsyncTask_Run builds the request.
	 */
	private static String AudioServer = "audio-server.example"; 
	
	/*-------------------------------------------------------------------------------------*/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Read the chapter list first, then the intent extras, the plists and the config, and only
		// then build TaskALL, since it needs names1ST.
		super.onCreate(savedInstanceState);
		// A custom title feature must be requested before setContentView, and its layout set after
		// it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.b04showtextc);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_text);
		btn_Play = (ImageButton)     findViewById(R.id.btn_Play);
		btn_mark_pt = (ImageButton)     findViewById(R.id.btn_mark_pt);
		
		// 用 LongPress 點狀選單
		System.out.println("b04ShowText ---- LongPress ();");
		// Attaches the long-press dialog to the list; it can be done before any data exists
		// because the handlers read the merged arrays only when they run.
		LongPress ( );
		
		// Starts from an empty array so that a failed parse still leaves a non-null array, which
		// makes the count() checks below hide the chapter switching controls.
		rootArray = new NSArray();
		try {
			rootArray = (NSArray)PropertyListParser.parse( 
				getFileStreamPath( getString(R.string.a01toa02_plist) ));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		bufferIntent      = new Intent("org.zenvovio.sigaocan.b04_broadcastbuffer"); 
		// Config database; getConfig below reads it right away.
		DBhelper = new DBOpenHelper (this , dbDBNAME , null , dbVERSION); 
		
		// The caller must supply CHAP_NAME, CHAP_VERS, OutDict and PlayIndexID; CHAP_VERS has the
		// form "book,chapter".
		Bundle extras = getIntent().getExtras();
		CHAP_NAME = extras.getString( "CHAP_NAME");   // 標題
		CHAP_VERS = extras.getString( "CHAP_VERS");   // 書卷,章
		strOutDict = extras.getString( "OutDict" );
		PlayIndexID = extras.getInt( "PlayIndexID" ) ;
		
		// No OutDict means nothing to play, so the play, seek and chapter controls and the whole
		// info bar are removed.
		if ( strOutDict.equals("") ) {
			ImageButton btn_Play = (ImageButton)     findViewById(R.id.btn_Play);
			btn_Play.setVisibility(View.GONE);
			ImageButton btn_Next = (ImageButton)     findViewById(R.id.btn_Next);
			btn_Next.setVisibility(View.GONE);
			ImageButton btn_Prev = (ImageButton)     findViewById(R.id.btn_Prev);
			btn_Prev.setVisibility(View.GONE);
			ImageButton btn_verse_note = (ImageButton)     findViewById(R.id.btn_verse_note);
			btn_verse_note.setVisibility(View.GONE);
			ImageButton btn_mark_pt = (ImageButton)     findViewById(R.id.btn_mark_pt);
			btn_mark_pt.setVisibility(View.GONE);
			SeekBar seekbar_info = (SeekBar)         findViewById(R.id.seekBar); 
			seekbar_info.setVisibility(View.GONE);
			TextView str_start = (TextView)     findViewById(R.id.str_timeStart);
			str_start.setVisibility(View.GONE);
			TextView str_left = (TextView)     findViewById(R.id.str_timeLeft);
		    str_left.setVisibility(View.GONE);
		    LinearLayout LayoutInfo = (LinearLayout)        findViewById(R.id.Layout_info);
		    LayoutInfo.setVisibility(View.GONE);
			
		}
		
		seekBar = (SeekBar) findViewById(R.id.seekBar); 
		seekBar.setOnSeekBarChangeListener(this);
		
		str_timeStart    = (TextView)   findViewById(R.id.str_timeStart);
		str_timeLeft     = (TextView)   findViewById(R.id.str_timeLeft);
		// Both are sent later by onProgressChanged and the act_* handlers, carrying extras put
		// just before each send.
		seekBar_intent   = new Intent("org.zenvovio.sigaocan.sendseekbar");       // 送出拖曳位置
		ctrlIntent       = new Intent("org.zenvovio.sigaocan.controlevent");      // 送出命令到b05
		
		
		
		// 取得螢幕整體尺寸
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();  // 引用手機屬性
        Display mDisplay = getWindowManager().getDefaultDisplay();  // 取得螢幕資訊
        mDisplay.getMetrics(mDisplayMetrics); // 把螢幕資訊放進變數
		// Uses the shorter side, e.g. 720 on a 720x1280 screen in either orientation.
		if ( mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels ) {
			sp_width = mDisplayMetrics.widthPixels; 
		}else {
			sp_width = mDisplayMetrics.heightPixels ;
		}
		
		// 依螢幕寬度縮放按鈕尺寸
		FixIcon( sp_width , 8.0f , R.id.btn_Prev     , R.drawable.btn_prev  );
        FixIcon( sp_width , 8.0f , R.id.btn_Play     , R.drawable.btn_play  );
		FixIcon( sp_width , 8.0f , R.id.btn_Next     , R.drawable.btn_next  );
		
		// 能在 ListActivity 中設置Title
		TextView TitleTxt = (TextView)findViewById(R.id.title_txt);
		TitleTxt.setText( CHAP_NAME ); 
        
		// ---
		try {
	           // 使用 plist  BibleLang_tra.plist
	           AssetManager am = getAssets();
	           // Both plists come from the APK assets; when a parse fails a toast is shown, but
	           // the lines below still read from these dictionaries.
	           InputStream is = am.open( "bibledb/BibleLang_tra.plist" );
	           rootDict =(NSDictionary) PropertyListParser.parse(is);
	           is.close();
	           
	           InputStream iS2 = am.open( "bibledb/StyleConf.plist" );
	           ColorDict =(NSDictionary) PropertyListParser.parse(iS2);
	           iS2.close();
	           
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText( getApplicationContext() , "讀取菜單文檔 失敗" , Toast.LENGTH_LONG).show();
			}
			
			// ---
	        names1ST = rootDict.allKeys() ;  // 1st col BibleLang.plist ( 即語言名稱 )  
	        ColorArray = ColorDict.allKeys() ;  
	        
	        // Must run before the store_extsd_path test just below, because that field gets its
	        // value here.
	        getConfig();   // 取得 Config 的設定值
	        
	        // Notes go to an external database only when the configured path is writable;
	        // otherwise AddVersSet falls back to the config database.
	        if ( ! store_extsd_path.equals("0") ) {
                File extPath = new File(store_extsd_path) ;   // 第二SD 卡路徑
                if ( extPath.canWrite() ) {
                	extPath.mkdirs();
                	// 使用絕對路徑
                	String FILE_EXTDB1_APP5   =  store_extsd_path + "/user_note.db" ;
                	DBhelper_EXT = new DBOpenHelper( this , FILE_EXTDB1_APP5 , null , dbVERSION);  
    			}
            }
	        
	        
	        // Text-only mode keeps the info bar (INVISIBLE, so the layout is unchanged) unless
	        // there are no other chapters to step to.
	        if (  var_text_play == 1 ) {
		        btn_Play.setVisibility(View.GONE);
				btn_mark_pt.setVisibility(View.GONE);
		        SeekBar seekbar_info = (SeekBar)         findViewById(R.id.seekBar); 
		        seekbar_info.setVisibility(View.INVISIBLE);
		        TextView str_start = (TextView)     findViewById(R.id.str_timeStart);
		        str_start.setVisibility(View.INVISIBLE);
		        TextView str_left  = (TextView)     findViewById(R.id.str_timeLeft);
		        str_left.setVisibility(View.INVISIBLE);
		        // 沒有可切換的章節就不顯示資訊列
		        if ( rootArray.count() < 2 ) {
		        	LinearLayout LayoutInfo = (LinearLayout)        findViewById(R.id.Layout_info);
		        	LayoutInfo.setVisibility(View.GONE);
		        }
			}
	        
	        // Fewer than two chapters leaves nothing to step to, so prev and next are hidden.
	        if ( rootArray.count() < 2 ) {
        		ImageButton btn_Next = (ImageButton)         findViewById(R.id.btn_Next); 
        		btn_Next.setVisibility(View.GONE);
                ImageButton btn_Prev = (ImageButton)         findViewById(R.id.btn_Prev); 
                btn_Prev.setVisibility(View.GONE);
        	}
        
        // Both receivers stay registered until onDestroy: the first handles this screen's own copy
        // and download progress, the second progress broadcast from elsewhere.
        registerReceiver(broadcastBufferReceiver, new IntentFilter("org.zenvovio.sigaocan.b04_broadcastbuffer"));  
        registerReceiver( broadcast_Down_Receiver, new IntentFilter("org.zenvovio.sigaocan.broadcastbuffer"));  // AsyncTask
        
        // *********************************************************************
        // 產生 TaskALL 下載任務陣列組合
        
        int Loop , idx ;
        
        // One task per language key except index 0, plus eight extra font tasks; for example 5
        // keys give 4 + 8 = 12 entries.
        TaskALL = new NSArray ( names1ST.length - 1 + 8 ) ;
        idx = 0 ;
        for ( int X = 1; X < names1ST.length; X++) {
        	NSArray langArray = (NSArray) rootDict.objectForKey( names1ST[X] ) ;
        	// Dropping the first four characters of the key gives the name that dbQuery later uses
        	// for both the file and the table.
        	String VER_NAME = names1ST[X].substring(4) ;
        	NSArray roleArray = null;
        	// A five-entry language array carries a URL at index 4, so its task gets three entries
        	// and is downloaded; any other length gives a two-entry task that is copied from the
        	// APK.
        	if ( langArray.count() == 5 ) {
        		roleArray = new NSArray ( 3 ) ;
            	roleArray.setValue( 2 , new NSString ( langArray.objectAtIndex(4).toString() ) );    // URL		            	
        	}else {
        		roleArray = new NSArray ( 2 ) ;
        	}
        	
        	roleArray.setValue( 0 , new NSString ( VER_NAME + ".sqlite" ) );     // filename
        	roleArray.setValue( 1 , new NSString ( langArray.objectAtIndex(3).toString() ) );    // length
        	
        	// idx keeps counting after this loop, so the font tasks below fill the slots that
        	// follow the languages.
        	TaskALL.setValue( idx , roleArray);
        	idx++;
        }
        
        // 產生 附加的 TaskALL  
        // **********************************************************************************
        
        // TaskALL -> 設置字型的下載
        
        NSArray addArray01 = new NSArray(3);
        // Font tasks have the same three-entry shape: file name, expected size in bytes and a URL
        // whose SERVERIP2 token AsyncTask_Run replaces.
        addArray01.setValue( 0 , new NSString ( "DFSongSd.ttf" ) );     // filename
        addArray01.setValue( 1 , new NSString ( "22401968" ) );         // length
        addArray01.setValue( 2 , new NSString ( "http://SERVERIP2/bible_datatable/DFSongSd.ttf" ) );    // URL
    	TaskALL.setValue( idx , addArray01);
        idx += 1 ;
        
        NSArray addArray02 = new NSArray(3);
        addArray02.setValue( 0 , new NSString ( "LucidaGrande.ttc" ) );   // filename
        addArray02.setValue( 1 , new NSString ( "1766684" ) );            // length
        addArray02.setValue( 2 , new NSString ( "http://SERVERIP2/bible_datatable/LucidaGrande.ttc" ) );    // URL
    	TaskALL.setValue( idx , addArray02);
        idx += 1 ;
        
        NSArray addArray03 = new NSArray(3);
        addArray03.setValue( 0 , new NSString ( "InaiMathi.ttf" ) );    // filename
        addArray03.setValue( 1 , new NSString ( "263572" ) );           // length
        addArray03.setValue( 2 , new NSString ( "http://SERVERIP2/bible_datatable/InaiMathi.ttf" ) );    // URL
    	TaskALL.setValue( idx , addArray03);
        idx += 1 ;
        
        NSArray addArray04 = new NSArray(3);
        addArray04.setValue( 0 , new NSString ( "Defadroid.ttf" ) );    // filename
        addArray04.setValue( 1 , new NSString ( "294800" ) );           // length
        addArray04.setValue( 2 , new NSString ( "http://SERVERIP2/bible_datatable/Defadroid.ttf" ) );    // URL
    	TaskALL.setValue( idx , addArray04);
        idx += 1 ;
        
        NSArray addArray06 = new NSArray(3);
        addArray06.setValue( 0 , new NSString ( "mylai.ttf" ) );        // filename
        addArray06.setValue( 1 , new NSString ( "369312" ) );           // length
        addArray06.setValue( 2 , new NSString ( "http://SERVERIP2/bible_datatable/mylai.ttf" ) );    // URL
    	TaskALL.setValue( idx , addArray06);
        idx += 1 ;
        
        NSArray addArray07 = new NSArray(3);
        addArray07.setValue( 0 , new NSString ( "ZawgyiOne.ttf" ) );    // filename
        addArray07.setValue( 1 , new NSString ( "341264" ) );           // length
        addArray07.setValue( 2 , new NSString ( "http://SERVERIP2/bible_datatable/ZawgyiOne.ttf" ) );    // URL
    	TaskALL.setValue( idx , addArray07);
        idx += 1 ;
        
        NSArray addArray08 = new NSArray(3);
        addArray08.setValue( 0 , new NSString ( "Hanuman.ttf" ) );      // filename
        addArray08.setValue( 1 , new NSString ( "128376" ) );           // length
        addArray08.setValue( 2 , new NSString ( "http://SERVERIP2/bible_datatable/Hanuman.ttf" ) );    // URL
    	TaskALL.setValue( idx , addArray08);
        idx += 1 ;
        
        // 不附網址，從 APK 內複製
        NSArray addArray12 = new NSArray(2);
        // No URL, so this two-entry task is copied out of the APK; as the final entry it is the
        // one AsyncTask_Run flags as last, which triggers AsyncTask_Next.
        addArray12.setValue( 0 , new NSString ( "twu.ttf" ) );      // filename
        addArray12.setValue( 1 , new NSString ( "127680" ) );           // length
    	TaskALL.setValue( idx , addArray12);
        idx += 1 ;
        
        
        // Logs each task's file name and length.
        for ( Loop = 0; Loop < TaskALL.count(); Loop++) {
        	System.out.println("TaskALL: "+String.format("%d" , Loop ));
        	NSArray roleArray = (NSArray) TaskALL.objectAtIndex( Loop ) ;
            System.out.println( roleArray.objectAtIndex(0).toString() );
            System.out.println( roleArray.objectAtIndex(1).toString() );
        }
        
    }
	
    // b04.xml
	public void btn_mark_pt(View v) {	 
		// Opens B09mark with an empty title and this chapter's OutDict.
		Intent intent = new Intent();                 // 建立行為物件
		Bundle bundle = new Bundle();
		bundle.putString("PlayTitleSTR", "");         // 放資料的所在
		bundle.putString( "OutDict", strOutDict );                // rootDict
		intent.setClass( this , B09mark.class);          // 設定要連接的物件
		intent.putExtras( bundle );
		startActivity( intent ) ;
	}
	
	
	/**
	 * Adds to the verse collection every row within four rows either side of position whose
	 * POSofArray equals the pressed row's. With two languages of equal length, rows run L1v1,
	 * L2v1, L1v2 and so on; pressing row 6 (POS 4) scans rows 2 to 10 and stores rows 6 and 7, the
	 * same verse in both languages.
	 */
	public void AddREFVersSet(int position) {
		
		int Ex ;
		
		// 以 position 為中心，前4節到後4節
		if ( position > 4 ) {
			// Clamps the window start at row 0, so pressing row 3 scans rows 0 to 7.
			Ex = position - 4  ;
		}else {
			Ex = 0 ;
		}
		System.out.println("加入經文集 Qx"+ Ex);					
		System.out.println("加入經文集 (position+5)"+ (position+5));

		for (; Ex < (position+5) ; Ex++) {
			
			// 還有值，且與 position 同節
			if ( POSofArray[ Ex ] != 0 ) {
				System.out.println("加入經文集 POSofArray[Ex]"+ POSofArray[ Ex ]);
			}
			// A zero entry was never filled, so it must not match; the row itself always matches
			// and is stored too.
			if ( ( POSofArray[ Ex ] != 0 ) && ( POSofArray[ position ] == POSofArray[ Ex ] ) ) {
				// 儲存加入經文集
				AddVersSet( Ex );
			}
		}
			
	}
	
	// 單純會加一筆
	public void AddVersSet(int i) {
		// 儲存加入經文集
		
		VAR_FONT = NONEGRP;
		// Picks the colour style and the language entry for the row's slot; LanguOfArray only ever
		// holds 1 to 4, so one branch always sets oneArray.
		if ( LanguOfArray[i] == 1 ) {
			VAR_FONT = FONTSTYLE_1 ;
			oneArray = Ver01_Array ;
		}
		if ( LanguOfArray[i] == 2 ) {
			VAR_FONT = FONTSTYLE_2 ;
			oneArray = Ver02_Array ;
		}
		if ( LanguOfArray[i] == 3 ) {
			VAR_FONT = FONTSTYLE_3 ;
			oneArray = Ver03_Array ;
		}
		if ( LanguOfArray[i] == 4 ) {
			VAR_FONT = FONTSTYLE_4 ;
			oneArray = Ver04_Array ;
		}
		
		// Index 1 of the language entry is the right-align flag and index 2 the font number, both
		// stored so that the note can later be drawn like the row.
		faceRIGHT = oneArray.objectAtIndex(1).toString();   // 是否為靠右對齊
		String faceNo   = oneArray.objectAtIndex(2).toString();

		// Title is the chapter name without its first four characters, followed by the row's verse
		// number and the verse suffix.
		String CHAP_TITLE = ((NSArray)rootArray.objectAtIndex( PlayIndexID )).objectAtIndex(0).toString()
				.substring(4) + VERNmOfArray[i] + "節";

		// 放進經文集的内容
		NSDictionary writeDict = new NSDictionary();
		writeDict.put( "CHAP" , new NSString( CHAP_TITLE ) );    // Chap title
		writeDict.put( "VERS" , new NSString( TextsOfArray[i] ) );    // Vers body
		writeDict.put( "FACE" , new NSString( faceNo ) );      // 字型 1~8
		writeDict.put( "SIDE" , new NSString( faceRIGHT ) );    // 右 左
		writeDict.put( "STYLE" , new NSString( String.valueOf( VAR_FONT ) ) );   // 顏色樣式
		writeDict.put( "CHAP_VERS" , new NSString( CHAP_VERS ) );
				
		
		// Prefers the external notes database opened in onCreate, and uses the config database
		// only when none was opened.
		if ( DBhelper_EXT != null ) {   // 手机有SD卡
			database = DBhelper_EXT.getWritableDatabase( );   
		} else {                        // 手机没SD卡 
			database = DBhelper.getWritableDatabase( );   
		}
		
		// 產生 NOTE 欄位
		String strSql ="CREATE TABLE IF NOT EXISTS VERSE_NOTE "
				+ "(VERSE_KEY TEXT PRIMARY KEY, PLIST_INFO TEXT )";
		// Creates the note table on first use, so either database can receive notes without any
		// setup.
		database.execSQL( strSql );
		
		// 如同 PRIMARY KEY 就會自動更新，沒有就直接新增
		String insertSQL = "INSERT OR REPLACE INTO VERSE_NOTE (VERSE_KEY, PLIST_INFO) VALUES ( " 
				+ "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())) + String.format("_%03d" , i ) + "'" + " , '" + 
			   writeDict.toXMLPropertyList().toString().replace("'", "''")  + "' )";
		
		database.execSQL(insertSQL);
				
		database.close( );              // 關閉資料庫
		
	}
	
	/**
	 * Builds the whole chapter text from the per-slot arrays, not from the merged list, so the
	 * pressed row i does not change the result.
	 */
	public void CopyRowChap(int i) {
		
		int SUMofARY =   NUMofARY_1 + NUMofARY_2 + NUMofARY_3 + NUMofARY_4;
		
		String strVerLabe = "";    // Verse_NO(單段)
		String strVerText = "";    // Key(單段)
		
		NSArray ONEofCHAP = (NSArray)rootArray.objectAtIndex( PlayIndexID );   // 一章資料
		String CHAP_TITLE = ONEofCHAP.objectAtIndex( 0 ).toString( ).substring(4);   // 章節名稱
		
		String TEXT_CONTENT = "" ;   // 輸出的字串
		
		// NEWIDX walks verse positions while Loop counts appended lines; each slot adds its line
		// only while it still has verses, so with 3 and 2 verses the pass ends after 5 lines.
		for ( int NEWIDX = 0 , Loop = 0 ; Loop < SUMofARY; NEWIDX++) {
		
			// Line 1
			if ( NEWIDX < NUMofARY_1 ) {
				// Only slot 1 lines get a title and verse label; lines from the other slots follow
				// under that label.
				strVerLabe = CHAP_TITLE + VERSARY_1[NEWIDX] + "節" ;
				strVerText = BODYARY_1[NEWIDX];    // Text
				TEXT_CONTENT = TEXT_CONTENT + "\r\n" + strVerLabe + "\r\n" + strVerText + "\r\n";							
				Loop++;
			}
			// Line 2
			if ((VERLANG_2 > 0)  && (NEWIDX < NUMofARY_2)) {
				strVerText = BODYARY_2[NEWIDX];
				TEXT_CONTENT = TEXT_CONTENT + strVerText + "\r\n";
				Loop++;
			}
			// Line 3
			if ((VERLANG_3 > 0)  && (NEWIDX < NUMofARY_3)) {
				strVerText = BODYARY_3[NEWIDX];
				TEXT_CONTENT = TEXT_CONTENT + strVerText + "\r\n";
				Loop++;
			}
			// Line 4
			if ((VERLANG_4 > 0)  && (NEWIDX < NUMofARY_4)) {
				strVerText = BODYARY_4[NEWIDX];
				TEXT_CONTENT = TEXT_CONTENT + strVerText + "\r\n";
				Loop++;
			}
		}
		
		
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("row", TEXT_CONTENT );
		clipboard.setPrimaryClip(clip);
		
	}
	
	
	/**
	 * Copies one verse in every active slot, looked up by verse number rather than by merged row,
	 * so the same verse from all languages is copied.
	 */
	public void CopyRowVers(int i) {
		
		// Throws NumberFormatException if the row's verse number column is not numeric.
		int NUMBER = Integer.parseInt( VERNmOfArray[i] );
		
		String VERS1 = "" ;
		String VERS2 = "" ;
		String VERS3 = "" ;
		String VERS4 = "" ;
		
		// 要取得是該節的「數字」，故減一
		if ( ( NUMBER - 1 ) < NUMofARY_1 ) {
			System.out.println("1"+ BODYARY_1[NUMBER - 1]);
			VERS1 = BODYARY_1[NUMBER - 1] + "\r\n" ;
		}
		if ( (VERLANG_2 > 0) && ( ( NUMBER - 1 ) < NUMofARY_2 )) {
			System.out.println("2"+ BODYARY_2[NUMBER - 1]);
			VERS2 = BODYARY_2[NUMBER - 1] + "\r\n" ;
		}
		if ( (VERLANG_3 > 0) && ( ( NUMBER - 1 ) < NUMofARY_3 )) {
			System.out.println("3"+ BODYARY_3[NUMBER - 1]);
			VERS3 = BODYARY_3[NUMBER - 1] + "\r\n" ;
		}
		if ( (VERLANG_4 > 0) && ( ( NUMBER - 1 ) < NUMofARY_4 )) {
			System.out.println("4"+ BODYARY_4[NUMBER - 1]);
			// The last slot gets no trailing line break, unlike the others.
			VERS4 = BODYARY_4[NUMBER - 1] ;
		}
		
		NSArray ONEofCHAP = (NSArray)rootArray.objectAtIndex( PlayIndexID );   // 一章資料
		String CHAP_TITLE = ONEofCHAP.objectAtIndex( 0 ).toString( ).substring(4);   // 章節名稱
		// The title line ends with "\n", while the verse lines above end with "\r\n".
		String TEXT_CONTENT = CHAP_TITLE + VERNmOfArray[i] + "節" + "\n" 
				+ VERS1 + VERS2 + VERS3 + VERS4 ;
		
		System.out.println( TEXT_CONTENT );
		
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("row", TEXT_CONTENT );
		clipboard.setPrimaryClip(clip);
		
	}
	
	/**
	 * Copies only the pressed row: chapter title plus verse label, then that one language's text.
	 */
	public void CopyRowText(int i) {
		// 單純複製一節經文
		
		VAR_FONT = NONEGRP;
		if ( LanguOfArray[i] == 1 ) {
			oneArray = Ver01_Array ;
		}
		if ( LanguOfArray[i] == 2 ) {
			oneArray = Ver02_Array ;
		}
		if ( LanguOfArray[i] == 3 ) {
			oneArray = Ver03_Array ;
		}
		if ( LanguOfArray[i] == 4 ) {
			oneArray = Ver04_Array ;
		}
		
		faceRIGHT = oneArray.objectAtIndex(1).toString();   // 是否為靠右對齊
		
		NSArray ONEofCHAP = (NSArray)rootArray.objectAtIndex( PlayIndexID );   // 一章資料
		String CHAP_TITLE = ONEofCHAP.objectAtIndex( 0 ).toString( ).substring(4);   // 章節名稱
		String TEXT_CONTENT = CHAP_TITLE + VERNmOfArray[i] + "節" + "\r\n" 
				+ TextsOfArray[i] ;
				
		System.out.println( TEXT_CONTENT );
		
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("row", TEXT_CONTENT );
		clipboard.setPrimaryClip(clip);
		
	}
	
	/**
	 * The long-press handler opens a small dialog listing copy and collection actions for the
	 * pressed row; the action runs when an item in that dialog is tapped.
	 */
	public void LongPress() {
		
		lstChpNode     = (ListView)findViewById(android.R.id.list);   // 選章節

		lstChpNode.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    @Override
		    public boolean onItemLongClick(AdapterView<?> arg0,
				View v, int position, long id) {
		    	
		        System.out.println("onItemLongClick position --> " + position);
		        // Saved in a field because the inner click listener's own position parameter means
		        // the menu item, not the verse row.
		        edit_position = position ;
		        
				
		        Resources res = getResources();
		        String[] PlaneEdit = res.getStringArray(R.array.str_mark_copy);
		        
		        // Without OutDict the dialog uses the alternative string array for its items.
		        if ( strOutDict.equals("") ) {
		        	PlaneEdit = res.getStringArray(R.array.str_mark_copy_3);   // 不顯示加入經文集
		        }
		        
				final Dialog dialog1 = new Dialog( b04ShowText.this );
				// dialog1 對話框
				dialog1.requestWindowFeature( Window.FEATURE_NO_TITLE );
				dialog1.setContentView( R.layout.b04showtext_diag);
				// 設定content view所使用的檔案
				final ListView list = (ListView) dialog1.findViewById(R.id.listExample);
				dialog1.setCancelable(true);
				
				list.setAdapter( new ArrayAdapter<String>( b04ShowText.this ,
				   android.R.layout.simple_list_item_1, PlaneEdit) );
				
				dialog1.show();
				
				// 待對話框出現後再assign onClick事件。
				list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				   @Override
				   public void onItemClick( AdapterView<?> parent , View v , int position , long id) {
				       
				       System.out.println("list.setOnItemClickListener --->> " + edit_position);
				       
				       dialog1.dismiss();
				       
				       // Cases follow the order of items in the string array: 0 one row, 1 one
				       // verse in all languages, 2 whole chapter, 3 add the row to the collection,
				       // 4 add the same verse from the surrounding rows.
				       switch( position ) {
				           case 0:  // 複製一節經文
				               CopyRowText(edit_position);
				           break;
				           case 1:  // 複製一節經文 ( 含經名、節 )
				        	   CopyRowVers(edit_position);
				           break;
				           case 2:  // 複製整章
				        	   CopyRowChap(edit_position);    
				           break;
				           case 3:  // 加入經文集
				        	   AddVersSet(edit_position);         				   
					       break;
					       
				           case 4:  // 加入經文集 前後各節的同節參考經文
				        	   AddREFVersSet(edit_position);      				
					       break;
				       }
				   }
				});
				
				
				registerForContextMenu(list);
				
				// Returning true consumes the long press, so it does not also count as a normal
				// item click.
				return true;
		    }
		});
		
		registerForContextMenu( lstChpNode );
	}
	
	/**
	 * Scales a drawable so its width is SP_WIDTH / scaling pixels, keeping its aspect ratio, and
	 * sets it on the button. With SP_WIDTH 720, scaling 8 and a 60x40 source, scale is 720/8/60 =
	 * 1.5 and the result is 90x60.
	 */
	public void FixIcon ( int SP_WIDTH, float scaling , int ButtonID , int Background ) {
		// 初始資料
		int height_old ;
		int width_old;
        
        // 取得想要縮放的圖檔
        Bitmap oldBitmap = BitmapFactory.decodeResource( getResources() ,  Background );
        // 取得原始圖檔的尺寸大小
        width_old  = oldBitmap.getWidth();
        height_old = oldBitmap.getHeight();
        
        // 計算縮放比例 ( 寬度為 SP_WIDTH / scaling，長寬等比 )
        float scale   = SP_WIDTH / scaling / width_old;
        
        // 建立 Matrix 物件
        Matrix matrix = new Matrix();
        // The same factor on both axes keeps the aspect ratio.
        matrix.postScale(scale, scale);
        // 建立新的圖檔
        Bitmap resizedBitmap = Bitmap.createBitmap( oldBitmap, 0, 0, width_old, height_old, matrix, true);
        
        // 輸出圖檔到ImageView物件
        ImageButton ImgCanvas = (ImageButton) findViewById( ButtonID );
        ImgCanvas.setImageBitmap(resizedBitmap);
	}
	
	
	// ------------------------------------------------------------
	private void AsyncTask_Run ( int index ) {
		
		// Starts TaskALL entry index; past the end it goes straight to AsyncTask_Next, so calling
		// with index equal to count() simply reloads the text.
		NSArray taskArray ;
		String IS_LAST = "0" ;
		
		System.out.println( "AsyncTask_Run: "+
                String.format("%d -- %d" , TaskALL.count() , index ) );
		
		// For example with 12 tasks, index 12 reloads, index 11 is flagged last, and lower indexes
		// chain to the next one when done.
		if ( TaskALL.count() <  index + 1 ) {
			
		    // 所有任務已完成
		    System.out.println("AsyncTask_Next ()");
		    AsyncTask_Next();
			
		}else {
			
			// 判斷該任務是否在全部下載的最後
			if ( TaskALL.count() == index + 1 ) {
				IS_LAST = "1" ;
			}
			
			taskArray = (NSArray) TaskALL.objectAtIndex( index ) ;
			
			// 判斷該下載任務為線上或下載連結狀態
			if ( taskArray.count() == 3 ) {
				
				String urlFILE = taskArray.objectAtIndex(2).toString() ;
				urlFILE = urlFILE.replace( "SERVERIP2", AudioServer );
				// This local shadows the field; it is assigned to the field below so that
				// DownContinue can retry the same download.
				NSArray GRL_ARY = new NSArray ( 5 ) ;
				GRL_ARY.setValue( 0 , new NSString ( urlFILE ) );     // URL
				GRL_ARY.setValue( 1 , new NSString ( taskArray.objectAtIndex(0).toString() ) );    // filename
				// Downloads land in the bibledb folder under the configured storage root, the same
				// place AsyncTask_Next and dbQuery read from.
				GRL_ARY.setValue( 2 , new NSString ( store_extsd_path + "/bibledb/" ) );    // store_extsd_path
				GRL_ARY.setValue( 3 , new NSString ( taskArray.objectAtIndex(1).toString() ) );    // length
				GRL_ARY.setValue( 4 , new NSString ( IS_LAST ) );    // IS_LAST
				
				this.GRL_ARY = GRL_ARY ;
				
				AsyncTask_DownLoad( GRL_ARY );  // 執行下載
				
				
			}else {
				
				// Cancels any earlier copy task so only one copy task is ever held in the field.
				if ( download_Asy != null ) {
					download_Asy.cancel(true);
					download_Asy = null;
				}
				
				// 從 APK 內複製 (檔名, 檔案大小)
				download_Asy = new download_AsyncTask();
				// Arguments are file name, expected length and the last-task flag, in the order
				// download_AsyncTask reads them.
				download_Asy.execute( taskArray.objectAtIndex(0).toString() ,
						taskArray.objectAtIndex(1).toString() , IS_LAST );
				
			}
		}
	}
	
	
	/**
	 * Starts a fresh online download for the argument array in the order URL, file name, folder,
	 * length, last flag, after cancelling any running one.
	 */
	private void AsyncTask_DownLoad ( NSArray taskArray ) {
			
		if ( download_Online != null ) {
			download_Online.cancel(true);
			download_Online = null;
		}
		
		download_Online = new download_AsyncOnline();
		download_Online.execute( taskArray.objectAtIndex(0).toString() ,
			taskArray.objectAtIndex(1).toString() , 
			taskArray.objectAtIndex(2).toString() , 
			taskArray.objectAtIndex(3).toString() , 
			taskArray.objectAtIndex(4).toString() );
		
	}
	
	/**
	 * Runs on the UI thread after the last task, or directly when the chapter changes; it rebuilds
	 * every piece of derived state the list needs and then binds a new adapter.
	 */
	private void AsyncTask_Next ( ) {
		
		int Loop ;
		
		// 所有資料下載完成
	    // 重新整理內容
	   
	    faceTYPE_1  = Typeface.createFromFile( store_extsd_path + "/bibledb/DFSongSd.ttf");
	    faceTYPE_2  = Typeface.createFromFile( store_extsd_path + "/bibledb/LucidaGrande.ttc");
	    faceTYPE_3  = Typeface.createFromFile( store_extsd_path + "/bibledb/ZawgyiOne.ttf");
	    faceTYPE_4  = Typeface.createFromFile( store_extsd_path + "/bibledb/Defadroid.ttf");
	    faceTYPE_5  = Typeface.createFromFile( store_extsd_path + "/bibledb/mylai.ttf");
	    faceTYPE_6  = Typeface.createFromFile( store_extsd_path + "/bibledb/InaiMathi.ttf");
	    faceTYPE_7  = Typeface.createFromFile( store_extsd_path + "/bibledb/Hanuman.ttf");
	    faceTYPE_8  = Typeface.createFromFile( store_extsd_path + "/bibledb/twu.ttf");
	    
	    // 重新取得相關設定參數
	    getConfig();
	    
	    // 重設四種版本的數量
	    NUMofARY_1 = 0 ;
	    NUMofARY_2 = 0 ;
	    NUMofARY_3 = 0 ;
	    NUMofARY_4 = 0 ;
	    
	    
	    
	    System.out.println( "names1ST[VERLANG_1] " + names1ST[VERLANG_1].substring(4) );
	    // 查詢字串 ( 書卷,章 )
	    String[] splitvers = CHAP_VERS.split(",");
	    int BOOK_NO    = Integer.parseInt(splitvers[0]);
	    int CHAPTER_NO   = Integer.parseInt(splitvers[1]);
	    
	    
	    // Slot 1 is always queried; each other slot only when its language number is above 0.
	    NUMofARY_1 = dbQuery( 1 , names1ST[VERLANG_1].substring(4) , BOOK_NO , CHAPTER_NO ) ;
        System.out.println( "NUMofARY_1: " + String.valueOf( NUMofARY_1 ) );
        if ( VERLANG_2 > 0) {
        	NUMofARY_2 = dbQuery( 2 , names1ST[VERLANG_2].substring(4) , BOOK_NO , CHAPTER_NO ) ;
            System.out.println( "NUMofARY_2: " + String.valueOf( NUMofARY_2 ) );
        }
        if ( VERLANG_3 > 0) {
            NUMofARY_3 = dbQuery( 3 , names1ST[VERLANG_3].substring(4) , BOOK_NO , CHAPTER_NO ) ;
            System.out.println( "NUMofARY_3: " + String.valueOf( NUMofARY_3 ) );
        }
        if ( VERLANG_4 > 0) {
            NUMofARY_4 = dbQuery( 4 , names1ST[VERLANG_4].substring(4) , BOOK_NO , CHAPTER_NO ) ;
            System.out.println( "NUMofARY_4: " + String.valueOf( NUMofARY_4 ) );
        }
        
	        
	    int SUMofARY =   NUMofARY_1 + NUMofARY_2 + NUMofARY_3 + NUMofARY_4;
	    System.out.println( "SUMofARY: " + String.valueOf( SUMofARY ) );    // 所以就會有幾節	
	        
		
		int NEWIDX  = 0 ;
		
		// Sized to the total over all slots, so the loop below fills every element.
		TextsOfArray = new String[SUMofARY];
		VERNmOfArray = new String[SUMofARY];
		LanguOfArray = new int   [SUMofARY];    // 每節對應的語言
			
		// 各語言同一節依序交錯排列
		
		for ( NEWIDX = 0 , Loop = 0 ; Loop < SUMofARY ; NEWIDX++) {
			
			if (    (NEWIDX < NUMofARY_1 )  ) {
				TextsOfArray[Loop] = BODYARY_1 [NEWIDX];
				VERNmOfArray[Loop] = VERSARY_1 [NEWIDX];
				LanguOfArray[Loop] = 1 ;
				// Stores the 1-based verse position so that AddREFVersSet can group rows of the
				// same verse across languages.
				POSofArray  [Loop] = NEWIDX + 1;
				Loop++ ;
			}
			if ( ( ( VERLANG_2>0 ) && ( NEWIDX < NUMofARY_2 ) ) ) {
				TextsOfArray[Loop] = BODYARY_2[NEWIDX];
				VERNmOfArray[Loop] = VERSARY_2[NEWIDX];
				LanguOfArray[Loop] = 2 ;
				POSofArray  [Loop] = NEWIDX + 1;
				Loop++ ;
			}
			if ( ( ( VERLANG_3>0 ) && ( NEWIDX < NUMofARY_3 ) ) ) {
				// Line 3
				TextsOfArray[Loop] = BODYARY_3[NEWIDX];
				VERNmOfArray[Loop] = VERSARY_3[NEWIDX];
				LanguOfArray[Loop] = 3 ;
				POSofArray  [Loop] = NEWIDX + 1;
				Loop++ ;
			}
			if ( ( ( VERLANG_4>0 ) && ( NEWIDX < NUMofARY_4 ) ) ) {
				// Line 4
				TextsOfArray[Loop] = BODYARY_4[NEWIDX];
				VERNmOfArray[Loop] = VERSARY_4[NEWIDX];
				LanguOfArray[Loop] = 4 ;
				POSofArray  [Loop] = NEWIDX + 1;
				Loop++ ;
			}
		}
		
		
		// Looked up for all four slots even when a slot is off; an unused slot then gets the entry
		// at names1ST[0], which no row refers to.
		Ver01_Array = (NSArray) rootDict.objectForKey(  names1ST[VERLANG_1] ) ;
		Ver02_Array = (NSArray) rootDict.objectForKey(  names1ST[VERLANG_2] ) ;
		Ver03_Array = (NSArray) rootDict.objectForKey(  names1ST[VERLANG_3] ) ;
		Ver04_Array = (NSArray) rootDict.objectForKey(  names1ST[VERLANG_4] ) ;
       
		b04ShowText.MyCustomAdapter adapter = new b04ShowText.MyCustomAdapter( this, R.layout.row01text, TextsOfArray );
		setListAdapter(adapter);
		
		
		// 回到上次點選的位置
		if (      b04position > 0 
				&&  b04position != unusePOSITION 
				&& ( b04position <  TextsOfArray.length ) ) {
			setSelection( b04position );
		}
	}
	
	
	// ----------------------------
	// 列表  選單
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the settings entry handled in onOptionsItemSelected.
		MenuItem nA =  menu.add( 0 , 0 , 0 , getText( R.string.str_setting ));
	    nA.setIcon( android.R.drawable.ic_menu_preferences );
	    return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	 * Tapping a row only records its position so that the list can reopen there.
	 */
	@Override
	protected void onListItemClick( ListView l , View v , int position , long id) {
		PositionUPD( position );
	}
	
	/**
	 * Stores the position as the b04position row of FIELDS, which getConfig reads back and
	 * AsyncTask_Next restores.
	 */
	public void PositionUPD( int position ) {
		String instSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) " +
				"VALUES ( 'b04position' ," + "  '" + String.valueOf( position ) + "' )";
				 
		database = DBhelper.getWritableDatabase( );   
		database.execSQL(instSQL);
		System.out.println("保存頁面點選記錄:" + instSQL );
		database.close( );  
		
	}
	
	/**
	 * Item id 0 opens the language settings screen; the new choices are picked up the next time
	 * AsyncTask_Next runs getConfig.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
	   
		if (itemId == 0) {
			// 轉到設置語言列表
			Intent intent = new Intent();                 // 建立行為物件
			intent.setClass( this , C03LangFour.class);          // 設定要連接的物件
			startActivity( intent ) ;
		} 
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Stops pending retries and dialog closes, cancels both background tasks and removes the
	 * dialog, so no callback reaches this finished activity.
	 */
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		// 停止下載、續傳與進度視窗
		handler.removeCallbacks( DownContinue );
		handler.removeCallbacks( Off_pdBuff );
		if ( download_Asy != null ) download_Asy.cancel(true);
		if ( download_Online != null ) download_Online.cancel(true);
		if ( pdBuff != null ) {
			pdBuff.dismiss();
			pdBuff = null;
		}
		unregisterReceiver( broadcastBufferReceiver );
		unregisterReceiver( broadcastReceiver       );  // b05
		unregisterReceiver( broadcast_Down_Receiver );  // AsyncTask
	}
	
	/**
	 * Runs the whole task queue from the first entry each time the screen becomes visible; entries
	 * whose files are already complete return at once, so the chain quickly reaches
	 * AsyncTask_Next.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		 
		download_AsyncTask_idx = 0 ;
		// 執行章節下載
		AsyncTask_Run( download_AsyncTask_idx );
		 
		// Seek progress from the play service arrives through updateUI.
		registerReceiver(broadcastReceiver, new IntentFilter("org.zenvovio.sigaocan.seekprogress"));
		
		// 重設定「播放」按鈕
		if ( !b03player.boolPlayIsPause ) {
			FixIcon( sp_width , 8.0f , R.id.btn_Play , R.drawable.btn_pause );   //btn_pause
		}else {
			FixIcon( sp_width , 8.0f , R.id.btn_Play , R.drawable.btn_play  );   //btn_play
		}
	}
		
	
	// --------------------------------------------------------------
	public class MyCustomAdapter extends ArrayAdapter<String> {

		
		/**
		 * Holds TextsOfArray only for its count and positions; getView reads all other row data
		 * from the activity's fields.
		 */
		public MyCustomAdapter( Context context, int textViewResourceId, String[] Items ) {
		  super( context, textViewResourceId, Items );
		}

		/**
		 * Draws row position with the slot's colours, font and alignment; it writes the shared
		 * fields VAR_FONT, oneArray and faceRIGHT, so those hold the last drawn row's values.
		 */
		@Override
		public View getView( int position , View convertView , ViewGroup parent) {
			
			View row = convertView;
			ViewHolder holder = null;

			// Inflates a row only when no recycled view is given, and keeps its TextView in a
			// ViewHolder tag to avoid a lookup on reuse.
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater( );

				row = inflater.inflate( R.layout.row01text, parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView) row.findViewById(R.id.weekofday);
				row.setTag(holder);
			    
			}else {
			    holder = (ViewHolder) row.getTag();
			}
			
			holder.textView.setTextSize( FONT_SIZE  );
			VAR_FONT = NONEGRP;
			if ( LanguOfArray[position] == 1 ) {
				VAR_FONT = FONTSTYLE_1 ;
				oneArray = Ver01_Array ;
			}
			if ( LanguOfArray[position] == 2 ) {
				VAR_FONT = FONTSTYLE_2 ;
				oneArray = Ver02_Array ;
			}
			if ( LanguOfArray[position] == 3 ) {
				VAR_FONT = FONTSTYLE_3 ;
				oneArray = Ver03_Array ;
			}
			if ( LanguOfArray[position] == 4 ) {
				VAR_FONT = FONTSTYLE_4 ;
				oneArray = Ver04_Array ;
			}
			
			faceRIGHT = oneArray.objectAtIndex(1).toString();   // 是否為靠右對齊
			String faceNo   = oneArray.objectAtIndex(2).toString();    // 什麼字型
			
			// A style entry's index 0 is the text colour and index 1 the background, each a string
			// Color.parseColor accepts, such as a #RRGGBB value.
			if ( VAR_FONT != NONEGRP ) {
				
				NSArray styleArray = (NSArray) ColorDict.objectForKey(  ColorArray[ VAR_FONT ] ) ;
				String strColor    = styleArray.objectAtIndex(0).toString() ;
				String strBackGr  = styleArray.objectAtIndex(1).toString() ;
				
				holder.textView.setBackgroundColor( Color.parseColor( strBackGr ) );
				holder.textView.setTextColor( Color.parseColor( strColor ) );
				
			}     // STYLE 結束
			

			// Clears the typeface first because a recycled row keeps the previous row's font when
			// the font number matches none of 1 to 8.
			holder.textView.setTypeface(null);
			if ( faceNo.equals("1") )  holder.textView.setTypeface( faceTYPE_1  ) ;
			if ( faceNo.equals("2") )  holder.textView.setTypeface( faceTYPE_2  ) ;
			if ( faceNo.equals("3") )  holder.textView.setTypeface( faceTYPE_3  ) ;
			if ( faceNo.equals("4") )  holder.textView.setTypeface( faceTYPE_4  ) ;
			if ( faceNo.equals("5") )  holder.textView.setTypeface( faceTYPE_5  ) ;
			if ( faceNo.equals("6") )  holder.textView.setTypeface( faceTYPE_6  ) ;
			if ( faceNo.equals("7") )  holder.textView.setTypeface( faceTYPE_7  ) ;  
			if ( faceNo.equals("8") )  holder.textView.setTypeface( faceTYPE_8  ) ;
			
			
			// 是否逆向？ *** ***
			if ( faceRIGHT.equals("1")) {
				// 按右對齊
				holder.textView.setGravity( Gravity.RIGHT );
				holder.textView.setText( String.format( "%s  %s", TextsOfArray[position], VERNmOfArray[position]));
			}else {
				// 按左對齊
				holder.textView.setGravity( Gravity.LEFT );
				holder.textView.setText( String.format( "%s  %s", VERNmOfArray[position], TextsOfArray[position]));
			}

			return row;
		}
		
		/**
		 * Every row stays clickable, so taps always reach onListItemClick.
		 */
		@Override
		public boolean isEnabled(int position) {
            return true;
        }
	}

	/**
	 * Caches a row's TextView in its tag.
	 */
	public static class ViewHolder {
		  public TextView textView ;
	}

	/**
	 * Reads one chapter's verses from the named language database into the slot's BODYARY and
	 * VERSARY arrays and returns how many were read. The file and its table share BIBLE_NAME; rows
	 * come in verse order, and a chapter may hold at most NONEGRP rows because the scratch buffers
	 * have that size.
	 */
	private int   dbQuery( int   BIBLE_TYPE ,
			               String BIBLE_NAME , 
			               int   BOOK_NUM  ,
			               int   CHAP_NUM ){
		String strQuery;

		// Opens the downloaded database under bibledb; the connection is closed again before the
		// method returns.
		database = SQLiteDatabase.openOrCreateDatabase( store_extsd_path + "/bibledb/" + BIBLE_NAME + ".sqlite" , null );

		strQuery = " select  c6verse_no , c1content from " 
		 + BIBLE_NAME
		 + " where " 
		 + "    c4book_no = '" + String.valueOf( BOOK_NUM  ) + "'"
		 + " and  c5chapter_no = '" + String.valueOf( CHAP_NUM  ) + "' "
		 + " order by c6verse_no";
		
		System.out.println( strQuery );

		String str_ver = "";
		String str_txt = "";

		// 每次先歸零，陣列長度是最長
		for ( int X =0 ; X < NONEGRP ; X++ ) {
			TMPofArray[X] = null;
			VERofArray[X] = null;
		}

		Cursor cursor = database.rawQuery( strQuery ,  null);
		
		int NUM = 0 ;
		// Each row gives a verse number (c6verse_no) and its text (c1content), kept at the same
		// index.
		while ( cursor.moveToNext( )) {
			str_ver = cursor.getString( cursor.getColumnIndex( "c6verse_no" ) );
			str_txt = cursor.getString( cursor.getColumnIndex( "c1content" ) );
			TMPofArray[NUM] = str_txt ;
			VERofArray[NUM] = str_ver ;
			NUM++ ;
		}
		cursor.close( );       // 關閉資料表
		database.close( );              // 關閉資料庫
		
		// Copies only the NUM rows read into arrays of that exact size for the slot given by
		// BIBLE_TYPE; a type outside 1 to 4 stores nothing but still returns the count.
		if ( BIBLE_TYPE  == 1 ) {
			BODYARY_1 =  new String[NUM] ;   
			VERSARY_1 =  new String[NUM] ;   
			// 資料存進去
			for (int Loop = 0 ; Loop < NUM; Loop++) {
				BODYARY_1[Loop] = TMPofArray[Loop];
				VERSARY_1[Loop] = VERofArray[Loop];
			}
		}
		
		
		if ( BIBLE_TYPE  == 2 ) {
			BODYARY_2 =  new String[NUM] ;  
			VERSARY_2 =  new String[NUM] ;   
			// 資料存進去
			for (int Loop = 0 ; Loop < NUM; Loop++) {
				BODYARY_2[Loop] = TMPofArray[Loop];
				VERSARY_2[Loop] = VERofArray[Loop];
			}
	    }
		if ( BIBLE_TYPE  == 3 ) {
			BODYARY_3 =  new String[NUM] ; 
			VERSARY_3 =  new String[NUM] ;   
			// 資料存進去
			for (int Loop = 0 ; Loop < NUM; Loop++) {
				BODYARY_3[Loop] = TMPofArray[Loop];
				VERSARY_3[Loop] = VERofArray[Loop];
			}
	    }
		if ( BIBLE_TYPE  == 4 ) {
			BODYARY_4 =  new String[NUM] ;    
			VERSARY_4 =  new String[NUM] ;   
			// 資料存進去
			for (int Loop = 0 ; Loop < NUM; Loop++) {
				BODYARY_4[Loop] = TMPofArray[Loop];
				VERSARY_4[Loop] = VERofArray[Loop];
			}
	    }
		return NUM ;
		
	}
	
	// ----------------------------------------------------------------
	// 從 APK 的 assets/bibledb 複製檔案到 SD 卡
	
	private void copyZipFile( String Saved_KEY , long file_Leng ) throws IOException {
        
        // Copies an asset straight out of the installed APK, read as a zip, into the bibledb
        // folder, unless a file of at least file_Leng bytes is already there.
        PackageManager manager = this.getPackageManager( );

        String zip = null;
        try {
            zip = manager.getApplicationInfo( this.getPackageName( ) , 0 ).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace( );
        }
        
        // The APK path comes from the application's sourceDir; asset entries inside it are stored
        // under "assets/".
        ZipFile zipfile = new ZipFile( zip );
        
        InputStream is = null;

        is = zipfile.getInputStream( zipfile.getEntry( "assets/bibledb/"+ Saved_KEY ) );
        
        new File( store_extsd_path + "/bibledb/" ).mkdirs();
        // ------------------------------------------------------
        
        File exfile = new File( store_extsd_path + "/bibledb/", Saved_KEY );  
        OutputStream output = null;
                
        System.out.println( "----- copyFile " + exfile.toString( ) );
        System.out.println( "----- file_Leng " + String.format( "%d" , file_Leng ) );
        
        // A file at least as long as expected counts as complete; a shorter one is a leftover
        // partial copy and is deleted before copying again.
        if ( exfile.exists( ) ) {
            
        	if ( exfile.length() >= file_Leng ) {
        		return;
        	}else {
                System.out.println("----- exfile.delete() " + String.format("%d" , exfile.length() ) );
                exfile.delete();
        	}
            
        }

        output = new FileOutputStream( exfile.toString( ) );
        
        /**    transfer bytes from the inputfile to the outputfile
        */
        byte[] buffer = new byte[1024];
        int length;
        
        // Copies in 1024-byte chunks until read returns -1.
        while (( length = is.read( buffer )) > -1 ) {
          output.write(buffer , 0 , length );
        }
        
        /** Close the streams
        */
        output.flush ();
        output.close ();
        is.close();
    }
	
	
	// 從 assets/bibledb 複製檔案到內部儲存空間
	private void copyFontFile( String Saved_KEY ) throws IOException {
        
        // Copies an asset into the app's internal files folder, unless a file with that name
        // already exists there; the available() size is only logged.
        InputStream is = null;
        is = getResources().getAssets().open("bibledb/" + Saved_KEY );
        
        int size = is.available();
        
        if (size > 0) {           
            System.out.println("----- (size > 0) " + String.valueOf( size ) );
        } else {
            System.out.println("***** (size < 0) " );
        }
        
        File exfile = new File( getFilesDir().getAbsolutePath() + "/", Saved_KEY );  
        OutputStream output = null;
        
        if ( exfile.exists( ) ) {
            return;
        }
        
        output = new FileOutputStream( getFilesDir().getAbsolutePath() + "/" + Saved_KEY );
        
        System.out.println( "----- copyFile " + getFilesDir().getAbsolutePath() + "/" + Saved_KEY );
        
        /**    transfer bytes from the inputfile to the outputfile
        */
        byte[] buffer = new byte[1024];
        int length;
        
        while (( length = is.read( buffer )) > -1 ) {
          output.write(buffer , 0 , length );
        }
        
        /** Close the streams
        */
        output.flush ();
        output.close ();
        is.close();
        
        
    }
    
	// getConfig
	public void getConfig() {
		
		// Loads the known settings from the FIELDS key/value table; a missing row leaves the
		// field's current value, and a non-numeric value for an integer key throws
		// NumberFormatException.
		String strQuery = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " 
			      + "( 'FONT_SIZE' , 'VERLANG_1' , 'VERLANG_2' , 'VERLANG_3' , 'VERLANG_4' ," 
			      + " 'FONTSTYLE_1' , 'FONTSTYLE_2' "
				  + ", 'FONTSTYLE_3' , 'FONTSTYLE_4' " 
				  + ", 'store_extsd_path'  , 'var_text_play' , 'b04position' )";
		database = DBhelper.getWritableDatabase( );   
		
		System.out.println( strQuery );
		
		Cursor cursor = database.rawQuery( strQuery , null );

		int idx_FIELD_NAME  = 0;
		int idx_FIELD_DATA  = 0;
		
		String FIELD_NAME   = "";
		String FIELD_DATA   = "";
		
		// Column indexes are the same on every row; each row matches at most one name below.
		while ( cursor.moveToNext( )) {
			idx_FIELD_NAME  = cursor.getColumnIndex("FIELD_NAME");
			idx_FIELD_DATA  = cursor.getColumnIndex("FIELD_DATA");
			FIELD_NAME  = cursor.getString( idx_FIELD_NAME  );
			FIELD_DATA  = cursor.getString( idx_FIELD_DATA  );
			
			if (   FIELD_NAME.equals("FONT_SIZE")    ) {
				FONT_SIZE  = Integer.parseInt( FIELD_DATA );
				System.out.println("getConfig FONT_SIZE "  + FIELD_DATA );
			}
			
			
			if (   FIELD_NAME.equals("VERLANG_1")    ) {
				VERLANG_1  = Integer.parseInt( FIELD_DATA );
				System.out.println("getConfig VERLANG_1 "  + FIELD_DATA );
			}
			if (   FIELD_NAME.equals("VERLANG_2")    ) {
				VERLANG_2  = Integer.parseInt( FIELD_DATA );
				System.out.println("getConfig VERLANG_2 "  + FIELD_DATA );
			}
			if (   FIELD_NAME.equals("VERLANG_3")    ) {
				VERLANG_3  = Integer.parseInt( FIELD_DATA );
				System.out.println("getConfig VERLANG_3 "  + FIELD_DATA );
			}
			if (   FIELD_NAME.equals("VERLANG_4")    ) {
				VERLANG_4  = Integer.parseInt( FIELD_DATA );
				System.out.println("getConfig VERLANG_4 "  + FIELD_DATA );
			}
			
			
			// ----
			if (   FIELD_NAME.equals("FONTSTYLE_1")    ) {
				FONTSTYLE_1 = Integer.parseInt( FIELD_DATA );
				System.out.println("getConfig FONTSTYLE_1 "  + FIELD_DATA );
			}
			if (   FIELD_NAME.equals("FONTSTYLE_2")    ) {
				FONTSTYLE_2 = Integer.parseInt( FIELD_DATA );
				System.out.println("getConfig FONTSTYLE_2 "  + FIELD_DATA );
			}
			if (   FIELD_NAME.equals("FONTSTYLE_3")    ) {
				FONTSTYLE_3 = Integer.parseInt( FIELD_DATA );
				System.out.println("getConfig FONTSTYLE_3 "  + FIELD_DATA );
			}
			if (   FIELD_NAME.equals("FONTSTYLE_4")    ) {
				FONTSTYLE_4 = Integer.parseInt( FIELD_DATA );
				System.out.println("getConfig FONTSTYLE_4 "  + FIELD_DATA );
			}
			
			if (   FIELD_NAME.equals("b04position")    ) {
				b04position = Integer.parseInt( FIELD_DATA );
				System.out.println("getConfig b04position "  + FIELD_DATA );
			}
			
			
			if (   FIELD_NAME.equals("store_extsd_path")    ) {
                store_extsd_path = FIELD_DATA ;
                System.out.println("getConfig (b04) store_extsd_path: " + FIELD_DATA );
		    }
			if (   FIELD_NAME.equals("var_text_play")    ) {
				var_text_play  = Integer.parseInt( FIELD_DATA );
			}
			
		}				

		cursor.close();       // 關閉資料表
		database.close( );              // 關閉資料庫
	} 
	
	/**
	 * Asks the buffer receiver to open the dialog or update it with the current percentage and
	 * file name; the copy and download loops call it once per chunk read.
	 */
	private void sendBufferingBroadcast(){     
	  //prepare for a progress bar dialog
	  bufferIntent.putExtra( "buffering" , "1");  
	  bufferIntent.putExtra( "StatusValue"   , String.format( "%d" , download_status_int  ));  
	  bufferIntent.putExtra( "Mp3SaveName"   , download_AsyncTask_run );
	  sendBroadcast( bufferIntent );         
	}
	
	/**
	 * Only buffering is changed, so the intent still carries the last progress and name, which
	 * showPD ignores when it closes the dialog.
	 */
	private void sendBufferCompleteBroadcast(){     
	  bufferIntent.putExtra( "buffering" , "0");  
	  sendBroadcast( bufferIntent );         
	}
	
	/*
	 * b04 傳遞廣播事項
	 * @params buffering 是否需要顯示下載進度，0 否 , 1 是
	 * @params StatusValue 顯示的進度條 0~100 
	 * @params Mp3SaveName 顯示的檔名
	 *         
	 */
	private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver(){           
	  @Override           
	  public void onReceive( Context context , Intent intent ) {             
	       // Runs showPD on the main thread for this screen's own progress broadcasts, so the
	       // background tasks never touch the dialog directly.
	       showPD( intent );        
	  }    
	};
	
	
	// ---------------------------
	// 下載中斷後，有網路時繼續下載
	
	private Runnable DownContinue = new Runnable(){
		// Retries an interrupted download: with no connection it checks again every 500 ms, and
		// once online it restarts the stored GRL_ARY download, which resumes from its partial
		// file.
		public void run(){
			ConnectivityManager CM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if( !DCSTools.haveInternet(CM) ){
				// 等網路恢復再續傳
				handler.postDelayed( DownContinue , 500 );
				return;
			}else{
				AsyncTask_DownLoad( GRL_ARY );  
			}
		}
	};
	
	
	/**
	 * Copies one file from the APK assets into the bibledb folder, reporting progress, then
	 * continues the task chain in onPostExecute.
	 */
	class download_AsyncTask extends AsyncTask<String, Boolean, Integer> {
		// 從 APK 內複製檔案 ( 檔名, 檔案大小, 是否最後一個 )
		
		String IS_LAST = "0";
		
		/**
		 * Arguments are file name, expected length and last-task flag; returns 1 when the file is
		 * already complete or the copy finishes, and 0 when the output cannot be written or the
		 * copy fails.
		 */
		protected Integer doInBackground(String ...  getURL ) {
			
			long   fileLength  = Long.parseLong(  getURL[1] );
			this.IS_LAST = getURL[2];
			download_AsyncTask_run  = getURL[0];
			
			// -----------------------
			InputStream is = null;
	        
	        PackageManager manager = b04ShowText.this.getPackageManager( );

	        String zip = null;
	        try {
	            zip = manager.getApplicationInfo( b04ShowText.this.getPackageName( ) , 0 ).sourceDir;
	        } catch (PackageManager.NameNotFoundException e) {
	        	e.printStackTrace( );
	        }
	        ZipFile zipfile = null;
	        
	        
	        Log.v( "ola_log" , "1912-- assets/bibledb/" + getURL[0] );
	        
	        try {
				zipfile = new ZipFile( zip );
				is = zipfile.getInputStream( zipfile.getEntry( "assets/bibledb/"+ getURL[0] ) );
				
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	        new File( store_extsd_path + "/bibledb/" ).mkdirs();
	        // ------------------------------------------------------
	        
	        
	        File exfile = new File( store_extsd_path + "/bibledb/", getURL[0] );  
	        OutputStream output = null;
	        
	        if ( exfile.exists( ) ) {
	            
	        	// An existing file at least as long as expected is treated as already copied; a
	        	// shorter one is deleted and copied again.
	        	if ( exfile.length() >= fileLength ) {
	        		return 1;
	        	}else {
	                System.out.println("----- exfile.delete() " + String.format("%d" , exfile.length() ) );
	                exfile.delete();
	        	}
	            
	        }

	        try {

	            output = new FileOutputStream( exfile.toString( ) );
	            /**    transfer bytes from the inputfile to the outputfile
	            */
	            byte[] buffer = new byte[1024];
	            int length;
	            long Dwnd_Size = 0 ;
	            
	            while (( length = is.read( buffer )) > -1 ) {

	                  output.write(buffer , 0 , length );
	                  
	            	  Dwnd_Size += length ;
	            	  // Percentage of the expected length copied so far, for example 65536 of
	            	  // 127680 bytes gives 51.
	            	  download_status_int = (int)( ( 100 * Dwnd_Size ) / fileLength ) ;
	            	  
	            	  sendBufferingBroadcast ( );
	            }
	            
	            /** Close the streams
	            */
	            output.flush ();
	            output.close ();
	            is.close();

	            return 1;
	            
	        }catch (FileNotFoundException e1) {
	            	e1.printStackTrace();
	        } catch (IOException e3) {
	        	e3.printStackTrace();
	        }    
	        // -----------------------
			return 0;   // 無法複製
		}
		
		
		/**
		 * Runs on the UI thread: on failure it closes the dialog and stops the chain, otherwise it
		 * starts the next task or, after the last one, closes the dialog and loads the text.
		 */
		protected void onPostExecute( Integer result ) {
			
			if ( result == 0 ) {
				// 無法複製：關閉進度視窗並提示，不再往下執行
				sendBufferCompleteBroadcast ( );
				Toast.makeText( b04ShowText.this , getString( R.string.str_DownFail ) , Toast.LENGTH_LONG ).show();
				return;
			}
			if ( IS_LAST.equals("0")  ) {
				download_AsyncTask_idx = download_AsyncTask_idx + 1 ;
				// 執行下一個任務
				AsyncTask_Run( download_AsyncTask_idx );
			}else {
				// 所有資料下載完成 Done
				sendBufferCompleteBroadcast ( );
				AsyncTask_Next ( );
			}
			
		}

		
	}
	
	/**
	 * Downloads one file with resume support into a ".down" partial file that is renamed to the
	 * final name only after success.
	 */
	class download_AsyncOnline extends AsyncTask<String, Boolean, Integer> {
		// 線上下載 ( URL, 檔名, 存放路徑, 檔案大小, 是否最後一個 )
		
		String IS_LAST = "0";
		String CACHE_NAME = "" ;
		String STORE_NAME = "" ;
		RandomAccessFile outStream = null;
		
		/**
		 * Arguments are URL, file name, folder, expected length and last-task flag; returns 1 on
		 * success or when the file is already present, and 0 on any I/O error so that
		 * onPostExecute can schedule a resume.
		 */
		protected Integer doInBackground( String ...  getURL ) {
			
			this.IS_LAST = getURL[4];
			
			Log.v("ola_log" , "897--urlFILE     " + getURL[0]);
			Log.v("ola_log" , "897--fileSTORE   " + getURL[1]);
			Log.v("ola_log" , "897--storePATH   " + getURL[2]);
			Log.v("ola_log" , "897--fileLength  " + getURL[3]);
			Log.v("ola_log" , "897--IS_LAST     " + IS_LAST);
			
			download_AsyncTask_run  = getURL[1];
			
			File dirTO = new File( getURL[2] );
			dirTO.mkdirs();
			
			// 處理  download檔名
			String cacheName = getURL[1] ;
			File fallBackFile = new File( getURL[2] , cacheName );
			STORE_NAME = fallBackFile.toString();
            // A final file reaching the expected length from the task list means it is done; a
            // shorter one is a leftover and is deleted.
            if ( fallBackFile.exists() ) {
            	// 已下載
            	if ( fallBackFile.length() >= Integer.parseInt( getURL[3] ) ) {
            	  return 1;
            	}else {
            	  // 被中斷，清除不完整的檔案
            	  Log.v("ola_log" , "897--刪除原有檔案  exfile.length()   " + fallBackFile.length() );
            	  fallBackFile.delete();
            	}
            } 
            
            // Resume point is the size of the existing partial file, 0 when there is none.
            long storeSTAT = 0;
            File exfile = new File( getURL[2] , getURL[1] + ".down");
            CACHE_NAME = exfile.toString( );
            if ( exfile.exists() ) {
            	storeSTAT = exfile.length();
            }
			
	        int lengthOfFile = 1 ;
	        HttpURLConnection connection = null;
	        
	        try {
	        	
	        	URL url = new URL( getURL[0] );
		        connection = (HttpURLConnection)url.openConnection();
		        // The first connection only reads the full size; it is -1 when the server does not
		        // send a length.
		        lengthOfFile = connection.getContentLength() ;    // 取得檔案大小 
		        
		        // 釋放出等等要重新連線
		        connection.disconnect(); 
		        // ------------------
		        
		        Log.v("ola_log" , "897--lengthOfFile " + lengthOfFile );
		        Log.v("ola_log" , "897--storeSTAT    " + storeSTAT );
		        
		        
		        // 暫存檔已完整，就不要重複下載 (長度不明 -1 時照常下載)
		        if ( lengthOfFile > 0 && storeSTAT >= lengthOfFile ) {
		        	Log.v("ola_log" , "897--if ( storeSTAT >= lengthOfFile )" );
		        	Log.v("ola_log" , "897--若巳經下載了，就不要重履下載" );
		        	return 1 ;
		        }
		        
		        connection = (HttpURLConnection) url.openConnection();
		        connection.setReadTimeout( 5 * 1000 );
		        connection.setRequestProperty( "User-Agent" , "NetFox" );

		        // 從暫存檔的長度續傳
		        connection.setRequestProperty( "RANGE" , String.format( "bytes=%d-", storeSTAT ));
		        
		        InputStream in = new BufferedInputStream( connection.getInputStream() );
		        // 伺服器不支援續傳 (回 200 而非 206)，從頭寫起
		        if ( connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL ) storeSTAT = 0;
		        
		        // 建立一個可讀寫的檔案，從暫存檔結尾開始寫
		        outStream = new RandomAccessFile( exfile , "rw");
		        // Writes continue at the resume offset, keeping the bytes already in the partial
		        // file.
		        outStream.seek(storeSTAT);
		        
		        byte               data[]        = new byte[1024];
		        int                count;
		        long               total         = storeSTAT;
		        while ( ( count = in.read( data ) ) != -1 ) {
		        	
		        	outStream.write( data , 0 , count);
	                total += count;
	                // Counts the bytes already saved, so a resume at 400000 of 1000000 starts at
	                // 40; Math.max keeps the value at or below 100 and the divisor positive even
	                // when the length is unknown (-1).
	                download_status_int = (int)( ( 100 * total ) / Math.max( lengthOfFile , total ) ) ;
	                sendBufferingBroadcast ( );
	            }         
		        
		        in.close();
		        outStream.close();
		        connection.disconnect();
		        
	        } catch (IOException e1) {        	
	            // disconnect 一併關閉連線的輸入串流
	            if( connection != null ) connection.disconnect();
	            try {
	            	if( outStream != null ) outStream.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            e1.printStackTrace();
	            return 0;
	        }
	        
	        return 1 ;
			
		}
		
		/**
		 * Success renames the partial file to its final name and continues the chain; failure with
		 * a partial file on disk schedules DownContinue, and failure without one closes the dialog
		 * and shows a toast.
		 */
		protected void onPostExecute( Integer result  ) {
			
			File cacheFile = new File( CACHE_NAME );
			File storeFile = new File( STORE_NAME );
			
			if ( result == 1 ) {
				
				// Clearing the stored arguments means DownContinue no longer refers to this
				// finished download.
				b04ShowText.this.GRL_ARY = null;
				System.out.println("DownLoad: OK....");
				if ( cacheFile.exists() ) {
		     	   cacheFile.renameTo( storeFile );
				}
				
				
				if ( IS_LAST.equals("0")  ) {
					download_AsyncTask_idx = download_AsyncTask_idx + 1 ;
					// 執行下一個任務
					AsyncTask_Run( download_AsyncTask_idx );
				}else {
					// 所有資料下載完成 Done
					sendBufferCompleteBroadcast ( );
					AsyncTask_Next ( );
				}
				
				
			}else{
				
				System.out.println("DownLoad: FAIL..");
				
			    // 尚未完全下載(有暫存)，稍後續傳
				if ( cacheFile.exists() ) {
				    // Schedules the resume almost immediately; DownContinue itself then waits for
				    // the network.
				    handler.postDelayed( DownContinue , 5 );
		        }else {
		        	// 無法下載：關閉進度視窗並提示
		        	sendBufferCompleteBroadcast ( );
		        	Toast.makeText( b04ShowText.this , getString( R.string.str_DownFail ) , Toast.LENGTH_LONG ).show();
		        }
			}

		}

		
	}
	
    /**
     * Handles the other progress broadcast through showPD_Down, which knows two more states than
     * showPD.
     */
    private BroadcastReceiver broadcast_Down_Receiver = new BroadcastReceiver(){           
        @Override           
        public void onReceive( Context context , Intent intent ) {             
             showPD_Down( intent );        
        }    
    };
	
	// ---------------------------------------------------------
	// 關閉下載進度視窗
	private Runnable Off_pdBuff = new Runnable(){
		// Posted by showPD_Down six seconds after a failure message so the user can read it before
		// the dialog closes.
		public void run(){
			if ( pdBuff  != null ) {
				pdBuff.dismiss(); 
				pdBuff = null;
			}
		}
	};
	
	/**
	 * Expects buffering "0" or "1" (a missing value throws in parseInt); the progress is applied
	 * before the switch, so when a "1" creates the dialog its first value appears only with the
	 * next broadcast.
	 */
	private void showPD( Intent intent ) {
		
		String buffering = intent.getStringExtra("buffering");  
		String StatusValue   = intent.getStringExtra( "StatusValue" );	       
		String Mp3SaveName   = intent.getStringExtra( "Mp3SaveName"   );
		
		int bufferComplete = Integer.parseInt( buffering );
		int statusValue = 0 ;
		if ( StatusValue != null )
		     statusValue = Integer.parseInt( StatusValue );
		
		if ( pdBuff != null ) {
			pdBuff.setProgress( statusValue );
			pdBuff.setMessage( Html.fromHtml(
					getText( R.string.str_b04filePrep) + "<br>" 
					+ Mp3SaveName ));	
		}
		
		switch( bufferComplete ){
		   case 0:
			   // already buffered, kill progressbar dialog
				if ( pdBuff != null ) {
					pdBuff.dismiss(); 
				    pdBuff = null;
				}
			   break;
		   case 1:
			   // start buffering, prepare progress bar dialog
			   BufferDialogue( Mp3SaveName );
			   break;
		}
		
	}
	
	/**
	 * Like showPD but with states 2, which resets the play icon, and 3, which shows the failure
	 * text and closes the dialog after six seconds.
	 */
	private void showPD_Down( Intent intent ) {
		
		String buffering   = intent.getStringExtra("buffering");  
		String StatusValue = intent.getStringExtra("StatusValue");	       
		String Mp3SaveName = intent.getStringExtra("Mp3SaveName"  );
		
		int bufferComplete = Integer.parseInt( buffering );
		int statusValue = 0 ;
		if ( StatusValue != null )
		     statusValue = Integer.parseInt( StatusValue );
		
		// Removes the storage root and its separator from a full path, e.g. root "/sd" and
		// "/sd/bibledb/a.sqlite" become "bibledb/a.sqlite".
		if ( ( Mp3SaveName != null ) 
		     && ( Mp3SaveName.length() > store_extsd_path.length() ) ) {
			Mp3SaveName = Mp3SaveName.substring( store_extsd_path.length()  + 1 );
		}
		if ( pdBuff != null ) {
			pdBuff.setProgress( statusValue );
			pdBuff.setMessage( Html.fromHtml(
					getString( R.string.str_b02_download) + "<br>" 
					+ Mp3SaveName ));	
		}
		
		switch( bufferComplete ){
		   case 0:
			   if ( pdBuff != null ) {
				   pdBuff.dismiss(); 
				   pdBuff = null;
				}
			   break;
		   case 1:
			   BufferDialogue( Mp3SaveName );
			   break;
		   case 2:
			   FixIcon( sp_width , 8.0f , R.id.btn_Play , R.drawable.btn_play  );   //btn_play
			   break;
		   case 3:
			   if ( pdBuff != null ) {
				   pdBuff.setMessage( getString( R.string.str_DownFail ) );   // 下載失敗
				   
				   handler.postDelayed( Off_pdBuff , 6000 );
			   }
			   break;
		}
		
	}
	
    /**
     * Seek progress from the play service, registered in onStart.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		// 接收請求更新狀態廣播事件
        @Override
        public void onReceive(Context context, Intent intent) {
        	updateUI(intent);
        }
    };
	
	 /* --------------------------------------------------------------
	  * 下載進度視窗
	  --------------------------------------------------------------*/
	private void BufferDialogue( String Mp3SaveName ) {
		// Creates the dialog only once, so repeated buffering broadcasts just update it; it cannot
		// be dismissed by the user and reaches 100 at completion.
		if ( pdBuff  == null ) {
			
			pdBuff = new ProgressDialog( this ) ;
			pdBuff.setTitle(getText( R.string.str_prompt ));
			pdBuff.setMessage( getText( R.string.str_b04filePrep ));	
			pdBuff.setIndeterminate( false );
			pdBuff.setMax( 100 );      // 最大值100
			pdBuff.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
			// 不能按返回鍵取消
			pdBuff.setCancelable( false );
			pdBuff.show(); 
		}
	}
	
	//---------------------------------------------------------------------
	
    public void btn_back( View v ) {
        // Closes this screen; onDestroy then stops the background work.
        finish();
    }
	
    /**
     * Opens the language settings screen, like the options menu entry.
     */
    public void btn_config( View v ) {
        
		Intent intent = new Intent();                 // 建立行為物件
		intent.setClass(this , C03LangFour.class);          // 設定要連接的物件
		startActivity( intent ) ;
		
	}
	
	
	// --------------------------------------------------------------
	
    @Override
    public void onProgressChanged( SeekBar rating, int progress, boolean byUser) {
    	
    	// Only user drags are sent on, so the updates that updateUI makes do not echo back to the
    	// service.
    	if (byUser) {
	        int progressValue = rating.getProgress(); 
	        
	        // Shows elapsed time and the remaining time prefixed by "-", both from the bar's
	        // millisecond values.
	        str_timeStart.setText( sectoTimeStr( progressValue ) );
	        str_timeLeft.setText( "-" + sectoTimeStr( seekBar.getMax() - progressValue ) );
	        
	        seekBar_intent.putExtra( "seekpos", progressValue );
		    sendBroadcast( seekBar_intent );
	        
		    if ( !b03player.boolPlayIsPause ) {
		    	b03player.boolPlayIsPause = true;
		    }
		    
		}
	}
	
    /**
     * No action is needed when a drag starts.
     */
    @Override
    public void onStartTrackingTouch(SeekBar rating) {
    }
	
    /**
     * The position was already sent during the drag.
     */
    @Override
    public void onStopTrackingTouch(SeekBar rating) {
    }
	
	/**
	 * Converts milliseconds to "mm:ss", e.g. 125000 gives 02:05; a negative input such as -5000
	 * gives a negative second count that is clamped, yielding 00:00.
	 */
	public String  sectoTimeStr( int timeInMilliSeconds ) {
		// 毫秒轉成 分:秒
		int timeInSec = timeInMilliSeconds / 1000;
		int min_int = timeInSec / 60;
		
		int sec_int = timeInSec % 60 ;
		if ( sec_int < 0 ) { sec_int = 0 ; }
		
		return String.format("%02d:%02d" , min_int , sec_int);
	    
	}
	
	/**
	 * Takes mediamax, counter (both in milliseconds) and PlayIndexID as strings from the play
	 * service, updates the bar and both time labels, and reloads the text when the service has
	 * moved to another chapter.
	 */
	private void updateUI(Intent intent) {
		// 更新進度條資訊
		String mediamax   = intent.getStringExtra( "mediamax" );
		String counter    = intent.getStringExtra( "counter"  );
		String PlayIndex  = intent.getStringExtra( "PlayIndexID"  );
		
		int nextINT = 0 ;
		
		int max = Integer.parseInt( mediamax );
		seekBar.setMax( max );
		
		int cur = Integer.parseInt( counter );
		seekBar.setProgress( cur );
		
		str_timeStart.setText( sectoTimeStr( cur  ) );
	    str_timeLeft.setText( "-" + sectoTimeStr( seekBar.getMax() - cur ) );
		
		// 播放的章節換了，就重新顯示
		nextINT = Integer.parseInt( PlayIndex );
		// A chapter change reported by the service updates the title and CHAP_VERS first, because
		// AsyncTask_Next queries with CHAP_VERS.
		if ( nextINT != PlayIndexID ) {
			PlayIndexID = nextINT ;
			
			ShowText_next ( );
			
			// 重新呼叫資料
			AsyncTask_Next ( );  
		}
		
	}
	
	/**
	 * Toggles play and pause using the shared flag, starting the play service with the current
	 * chapter when resuming and it is not running, then broadcasts the command and swaps the icon.
	 */
	public void act_play(View v) {				
		
		if ( b03player.boolPlayIsPause ) {
			b03player.boolPlayIsPause = false;
			
			// 重新啟動服務
			if ( !isMyServiceRunning( ) ) {
				Intent service = new Intent( this , b05PlayService.class);      
		        
				System.out.println("StartService");
				
				service.putExtra( "PlayIndexID" , String.valueOf( PlayIndexID ) );
				
		        startService( service );
			}    
			
			ctrlIntent.putExtra( "userCTRL" , "play"  );
			
			FixIcon( sp_width , 8.0f , R.id.btn_Play , R.drawable.btn_pause );
			
		} else {
			b03player.boolPlayIsPause = true;
			
			ctrlIntent.putExtra( "userCTRL" , "pause"  );
			FixIcon( sp_width , 8.0f , R.id.btn_Play , R.drawable.btn_play );
			
		}
		
		sendBroadcast(ctrlIntent);
		
	}
	
	
	
	/**
	 * Finds the play service by its class name among the running services.
	 */
	boolean isMyServiceRunning() {
		// 是否正在播放
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : 
	    	manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("org.zenvovio.sigaocan.b05PlayService".equals( 
	        	service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Steps back one chapter, wrapping from the first to the last, tells the player, and reloads
	 * the text when the new chapter has text to show.
	 */
	public void act_prev ( View v ) {
		
		// Resets the saved list position so the new chapter opens at its top.
		PositionUPD( 0 );
		
		ctrlIntent.putExtra( "userCTRL" , "prev"  );
		sendBroadcast(ctrlIntent);
		b03player.boolPlayIsPause = false;
		// 將按鈕顯示成播放狀態 
		FixIcon( sp_width , 8.0f , R.id.btn_Play , R.drawable.btn_pause );
		
		// Wraps around: index 0 goes to rootArray.count() - 1.
		if ( PlayIndexID > 0 ) {
			PlayIndexID = PlayIndexID - 1 ;	
		}else {
			PlayIndexID = rootArray.count() - 1 ;
		}
		 
		// 重新啟動服務
		if ( !isMyServiceRunning( ) ) {
			
			// Text-only mode never starts the play service.
			if ( var_text_play != 1 ) {
				Intent serviceIntent = new Intent( this , b05PlayService.class);      
				
				System.out.println("StartService");
				
				serviceIntent.putExtra( "PlayIndexID" , String.valueOf( PlayIndexID ) );
				
				startService( serviceIntent );
			}
			
		}
		
		
		// ShowText_next refuses chapters without text or without a storage path, and then the old
		// text stays on screen.
		if ( !ShowText_next ( ) ) {
			return;
		}
		
		AsyncTask_Next ( );     
	}
	
	

		
	/**
	 * Steps forward one chapter, wrapping from the last to the first, with the same position
	 * reset, service start and reload as act_prev.
	 */
	public void act_next ( View v ) {
		
		PositionUPD( 0 );
		
		ctrlIntent.putExtra( "userCTRL" , "next"  );
		sendBroadcast(ctrlIntent);
		b03player.boolPlayIsPause = false;
		// 將按鈕顯示成播放狀態 
		FixIcon( sp_width , 8.0f , R.id.btn_Play , R.drawable.btn_pause );
		
		// Wraps around: the last index goes back to 0.
		if ( PlayIndexID < rootArray.count() - 1 ) {   
			PlayIndexID = PlayIndexID + 1 ; 
		}else {
			PlayIndexID = 0 ;  
		}
		
		
		// 重新啟動服務
		if ( !isMyServiceRunning( ) ) {
			if ( var_text_play != 1 ) {
				Intent serviceIntent = new Intent( this , b05PlayService.class);      
				System.out.println("StartService");
				
				serviceIntent.putExtra( "PlayIndexID" , String.valueOf( PlayIndexID ) );
				
				startService ( serviceIntent );
			}
			
		}
		
		if ( !ShowText_next ( ) ) {
			return;
		}
		
		AsyncTask_Next ( );     
	}
	
	// 移動指標到下一章時，更新標題與章節
	public boolean ShowText_next() {
		
		// A chapter entry must have more than three elements with non-empty book,chapter text at
		// index 3, and a storage path must be set; otherwise a toast is shown and false is
		// returned.
		NSArray oneofChapter = (NSArray) rootArray.objectAtIndex( PlayIndexID ) ;    // 取得該信息
		if ( oneofChapter.count() == 3   ) {
	        Toast.makeText( this , getString( R.string.str_b03_no_text ) , Toast.LENGTH_SHORT).show( );
	        return false ;
		}
		else if ( oneofChapter.objectAtIndex(3).toString().length() < 1 ) {
			Toast.makeText( this , getString( R.string.str_b03_no_text ) , Toast.LENGTH_SHORT).show( );
	        return false ;
		}else if ( store_extsd_path.equals( "0" ) ) {
			Toast.makeText( this , getString( R.string.str_b03_no_sdCard ) , Toast.LENGTH_SHORT).show( );
	        return false ;
		}
	       
		String BACKUP_KEY =  (b04ShowText.this.getLocalMacAddress() + "org.share35.sigaocan.showtext" );     
		BACKUP_KEY = DCSTools.getMD5( BACKUP_KEY.getBytes( ));
        
        b03player.purchase_info( store_extsd_path );
            	
        // Updates the title and CHAP_VERS only after all checks pass, so the caller's
        // AsyncTask_Next queries the new chapter.
        String    CHAP_NAME  = oneofChapter.objectAtIndex(0).toString().substring(4);   // 章節名稱
	    String    CHAP_VERS  = oneofChapter.objectAtIndex(3).toString (); // 書卷,章
		Integer.parseInt ( CHAP_VERS.split(",")[0] );
		System.out.println("CHAP_VERB  --- " + CHAP_VERS );
		
		b03player.isBuyTEXT.equals( BACKUP_KEY );
		
		this.CHAP_VERS = CHAP_VERS ;
		((TextView)findViewById(R.id.title_txt)).setText( CHAP_NAME ); 
	    
	    return true;
	}

	/**
	 * Returns the device's ANDROID_ID secure setting.
	 */
	protected String getLocalMacAddress() {
	    return Settings.Secure.getString( this.getBaseContext().getContentResolver() , android.provider.Settings.Secure.ANDROID_ID );
	}
	
	
	/**
	 * Opens the notes screen B10note.
	 */
	public void btn_verse_note( View v ) {	
		
		Intent intent = new Intent();                 // 建立行為物件
		intent.setClass(  this , B10note.class );          // 設定要連接的物件
		startActivity(    intent ) ;
		
	}
}
