/*
 * Drives a single-screen audio player. onCreate loads settings from the FIELDS table, parses the
 * playlist plist into rootArray, starts and binds b05PlayService, and wires the transport, speed,
 * count, repeat and text buttons to listenerB03. Commands go out as broadcasts: ctrlIntent carries
 * a userCTRL verb and seekBar_intent carries a seek position. Progress and buffering state come
 * back through two receivers that regSYNC registers and unregSYNC drops as the activity resumes
 * and pauses. PlayIndexID, the play/pause flags and rootArray are static, so they outlive this
 * activity instance and are reachable package-wide. Speed, repeat, count and bookmark changes are
 * written back to SQLite as soon as the user makes them.
 */
package org.zenvovio.sigaocan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements the seek bar listener itself so that onProgressChanged can forward user drags as
 * seekpos broadcasts.
 */
public class b03player extends Activity implements SeekBar.OnSeekBarChangeListener {
	
	private static final String 		TAG = "b03player";
	
	/**
	 * Every FIELDS and BOOKMARK query in this class opens this database file through DBhelper.
	 */
	private static final String			dbDBNAME = "b02config.db";
    private static final int			dbVERSION = 1;

	private TextView text_Title = null,
					 str_daymonth = null; 
	private int var_text_hymns = 0; 
	/**
	 * Playback rates shown as text and also stored as spinner_PLAY_SPEED_var. int_PLAY_SPEED picks
	 * one entry, so its default of 9 shows 1.0.
	 */
	private String[] array_PLAY_SPEED = new String[]{"0.1", "0.2", "0.3", "0.4", "0.5", "0.6", "0.7", "0.8", "0.9", "1.0", "1.1", "1.2", "1.3", "1.4", "1.5", "1.6", "1.7", "1.8", "1.9", "2.0"};

	/**
	 * Static, so the repeat and count toggles keep their state if the activity is recreated in the
	 * same process. onCreate clears the count toggle and rebuilds the repeat toggle from playMode.
	 */
	private static boolean  btn_repeat_var = false;
	private static boolean  btn_count_var = false;
	private ImageButton 	btn_Prev = null, //PREV
							btn_Play = null, //PLAY
							btn_Stop = null, //STOP
							btn_Next = null,	//NEXT
							btn_SPDINC = null, //SPEED INCREASE
							btn_SPDDEC = null; //SPEED DECREASE
	private ImageButton	btn_count = null , //count number
						btn_repeat= null; //repeat setting
	private TextView text_count = null;
	private Button   	btn_Advr = null;
	private ImageButton btn_bookMark = null;
	/**
	 * Id of the last clicked button. changeICON reads it 100 ms later to restore that button's
	 * normal icon.
	 */
	private int int_changeICON = 0;
	
	/**
	 * PlayIndexID_PRE starts at 999 so that the first progress broadcast differs from PlayIndexID
	 * and refreshes the bookmark icon. int_timeLeft holds the remaining milliseconds from the
	 * latest broadcast.
	 */
	private	int PlayIndexID_PRE = 999, 
				int_timeLeft = 0,
				var_FONT_SIZE = 15;
	/**
	 * Shorter screen side in pixels, computed once in onCreate. FixIcon divides it by 4.5 to size
	 * every control icon.
	 */
	private int sp_width;
	private TextView	str_text_SPEED = null; 
	private int	int_PLAY_SPEED = 9; //index into array_PLAY_SPEED, 0 .. 19
	/**
	 * Purchase token read from purchase_info.sqlite or FIELDS. purchase_check and the text button
	 * compare it with a key derived from the device id.
	 */
	static	String isBuyTEXT = "0"; 
	/**
	 * mBroadcastIsRegistered is static while mBufferBroadcastIsRegistered belongs to the instance.
	 * regSYNC and unregSYNC use both to avoid registering or unregistering a receiver twice.
	 */
	private static boolean 	isOnline, 
							mBroadcastIsRegistered;
	/**
	 * Position of the current item in rootArray. It is set by getConfig, by progress broadcasts in
	 * updateUI, by the Prev and Next buttons, and from saved instance state.
	 */
	static	int		PlayIndexID;
	/**
	 * Set to 1 only after getRemoteADVER loads a non-empty dictionary. It gates the adverIX
	 * rotation in PlayAudio and updateUI.
	 */
	private static	int		isREMOTE;
	/**
	 * purchase_check and the text button treat a store_extsd_path of "0" as having no storage
	 * location. onCreate first sets it to the app files directory, and getConfig may then replace
	 * it.
	 */
	private static String	store_extsd_path = "0", 
							AudioServer = "audio.example",
							saveToSDCard = "0", 
							saveToSDCard_bat = "0";
	/**
	 * pdBuff is null whenever no download dialog is open. Every path that closes the dialog also
	 * nulls it, so BufferDialogue can create a fresh one.
	 */
	private ProgressDialog pdBuff = null;
    /**
     * Created during construction on the main thread, so checkRepeat, changeICON and Off_pdBuff
     * all run on the main looper and may touch views.
     */
    private final Handler handler = new Handler();
	private DCSTools 		dts;
	/**
	 * Created in onCreate before either getConfig call. Every database access here opens it again
	 * with getWritableDatabase and closes it afterwards.
	 */
	private DBOpenHelper	DBhelper;
	private SQLiteDatabase	db;
	public String			PlayTITLE = "";
	public static int SDK_INT;
	private static	String 	PlayTitleSTR, adverSvrString = "http://ads.example/~webadm/audioapp/adverinfo_out.php";
	Intent ctrlIntent;
	/**
	 * Playlist whose elements are NSArrays. Index 0 is used as the chapter name, 1 as the media
	 * URL, 2 as the saved file name, 3 as a comma-separated text reference and 4 as a date label.
	 * The first four characters are stripped from indexes 0, 1 and 4 when they are shown or looked
	 * up.
	 */
	static NSArray rootArray;
	private static NSDictionary adverDict ;
	/**
	 * adverIX cycles through the keys of adverDict. ShutDown_int is 1 from onDestroy until the
	 * next onResume and decides whether ShutDown logs.
	 */
	private static int adverIX = 0, adverURLIX = 0, ShutDown_int=0;
	private final Handler ShutDown_Handler = new Handler();
	private ImageButton btn_mark_pt = null;
	private static SeekBar seekBar;
	private static TextView str_timeStart;
	private static TextView str_timeLeft;
	/**
	 * boolMusicPlaying marks a session started through this screen, and boolPlayIsPause says
	 * whether that session is paused. Play, Stop, checkRepeat and updateUI update the two flags
	 * together.
	 */
	protected static boolean boolPlayIsPause  = true, boolMusicPlaying;
	static String 	playMode = "0"; //0 play list order, 1 repeat this audio
	/**
	 * Count shown in text_count. onCreate seeds it with the playlist length, and in count mode the
	 * speed buttons step it and write it back to FIELDS.
	 */
	private static int 		spinner_SLEEP_var = 0;
	private NotificationReceiver notificationReceiver;
	public NotificationManager notificationManager;
	/**
	 * Action that NotificationReceiver listens for. The receiver is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private static final String ACTION_UPDATE_NOTIFICATION =
			"org.zenvovio.sigaocan.ACTION_UPDATE_NOTIFICATION";
	AudioManager audioManager; //Add for Audio Header Remote switch
   	// Add for Background player
	private b05PlayService musicService;
	/**
	 * Assigned only when the playlist plist parses. Each user drag on the seek bar rebroadcasts it
	 * with a new seekpos extra.
	 */
	Intent seekBar_intent;
	AudioManager mAudioManager;
	boolean mBufferBroadcastIsRegistered;

	// Audio focus changes are ignored
	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
	    public void onAudioFocusChange(int focusChange) {
	    }
	};
	private SimpleDateFormat time = new SimpleDateFormat("mm:ss");
	/**
	 * Receives the service instance once the bindService call in bindServiceConnection completes.
	 * musicService is null until then and again after a disconnect. The cast requires the
	 * service's binder to be a b05PlayService.MyBinder.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
	   @Override
	   public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
	      musicService = ((b05PlayService.MyBinder)iBinder).getService();
	      Log.i("musicService",""+musicService);
	   }
	   @Override
	   public void onServiceDisconnected(ComponentName componentName) {
	      musicService = null;
	   }
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this instead of recreating the activity only for configuration changes
		// declared as handled. The title is restored from the PlayTITLE of the last progress
		// broadcast.
		System.out.println("onConfigurationChanged:");
		text_Title.setText(PlayTITLE);
	    super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("InflateParams") 
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Default storage root. A store_extsd_path row read by getConfig below replaces it.
	    store_extsd_path = getFilesDir().getPath();
		Log.i(TAG, TAG + "-->onCreate");
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Request audio focus for playback
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once per creation and released in onDestroy. Because afChangeListener
        // ignores every focus change, losing focus pauses nothing here.
        mAudioManager.requestAudioFocus(afChangeListener,
        		// Use the music stream.
        		AudioManager.STREAM_MUSIC,
        		// Request permanent focus.
        		AudioManager.AUDIOFOCUS_GAIN);
		
		DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);

		/***** Initial Configuration for Application ****/
		getConfig();
		// getConfig must run before this line. The window feature has to be requested before
		// setContentView, and the layout code below reads SDK_INT, PlayTitleSTR, int_PLAY_SPEED,
		// var_FONT_SIZE and playMode from it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); //1
		setContentView(R.layout.b03player_v1);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_play); //2
		// The speed row is hidden when the stored SDK_INT is below API 23. If no SDK_INT row
		// exists, SDK_INT stays 0 and the row is hidden as well.
		if( SDK_INT < Build.VERSION_CODES.M){
			LinearLayout linearLayoutSpeed = (LinearLayout) findViewById(R.id.linearLayoutSpeed);
			linearLayoutSpeed.setVisibility(View.GONE);		
		}	
		/*****  Show the Book Name ****/
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		// PlayTitleSTR must have been loaded by getConfig and be at least four characters long,
		// because its first four characters are dropped.
		title_txt.setText(PlayTitleSTR.substring(4));

/*****  Get the SPEED setting ****/	
		str_text_SPEED = (TextView) findViewById(R.id.text_SPEED);
		// int_PLAY_SPEED from getConfig indexes array_PLAY_SPEED, so the default of 9 shows
		// "Speed: 1.0".
		str_text_SPEED.setText("Speed: "+array_PLAY_SPEED[int_PLAY_SPEED]);
				
	/***** Add for Bookmark ****/
		btn_bookMark = (ImageButton) findViewById(R.id.btn_bookmark);
		btn_mark_pt = (ImageButton) findViewById(R.id.btn_mark_pt);
		/***** Initial figure size for IMAGE BUTTON ****/
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Using the shorter side keeps icon sizes equal in portrait and landscape. On a 1080x1920
		// screen sp_width is 1080, and each icon becomes 240 px wide.
		if (dm.widthPixels < dm.heightPixels) {
			sp_width = dm.widthPixels;
		} else {
			sp_width = dm.heightPixels;
		}
		//FIX PLAY control
		FixIcon(sp_width,4.5f, R.id.btn_SPDINC,R.drawable.btn_spdinc);
		FixIcon(sp_width,4.5f, R.id.btn_SPDDEC,R.drawable.btn_spddec);
		FixIcon(sp_width,4.5f, R.id.btn_Prev,R.drawable.btn_prev);
		FixIcon(sp_width,4.5f, R.id.btn_Play,R.drawable.btn_play);
		FixIcon(sp_width,4.5f, R.id.btn_Next,R.drawable.btn_next);	
		FixIcon(sp_width,4.5f, R.id.btn_Stop,R.drawable.btn_stop);
		FixIcon(sp_width,4.5f, R.id.btn_count,R.mipmap.btn_count);
		btn_count_var = false;
		// The repeat icon and btn_repeat_var follow the stored playMode, which the repeat button
		// writes as "1" or "0".
		if (playMode.equals("0")) {
		    FixIcon(sp_width,4.5f, R.id.btn_repeat,R.mipmap.btn_repeat);
		    btn_repeat_var = false;
		}else{
			FixIcon(sp_width,4.5f, R.id.btn_repeat,R.mipmap.btn_repeat_run);
			btn_repeat_var = true;
		}
		//SHOW texts
		text_Title = (TextView) findViewById(R.id.str_title);		
		str_timeStart = (TextView) findViewById(R.id.str_timeStart);
		str_timeLeft = (TextView) findViewById(R.id.str_timeLeft);
		str_daymonth = (TextView) findViewById(R.id.str_daymonth);	
		str_text_SPEED = (TextView) findViewById(R.id.text_SPEED);

		// The date label uses 80% of the configured font size, truncated: 15 gives 12.
		str_daymonth.setTextSize((int) (var_FONT_SIZE*0.8));
		text_Title.setTextSize(var_FONT_SIZE);

		// Initialize the seekbar
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);
		
		//PREV
		btn_Prev = (ImageButton) findViewById(R.id.btn_Prev);
		btn_Prev.setOnClickListener(listenerB03);
		//PLAY, PAUSE
		btn_Play = (ImageButton) findViewById(R.id.btn_Play);
		btn_Play.setOnClickListener(listenerB03);
		//STOP
		btn_Stop = (ImageButton) findViewById(R.id.btn_Stop);
		btn_Stop.setOnClickListener(listenerB03);
		//NEXT
		btn_Next = (ImageButton) findViewById(R.id.btn_Next);
		btn_Next.setOnClickListener(listenerB03);
		// Read Bible Content
		btn_Advr = (Button) findViewById(R.id.btn_Advr);	
		btn_Advr.setOnClickListener(listenerB03);
		btn_count = (ImageButton) findViewById(R.id.btn_count);
		btn_count.setOnClickListener(listenerB03);
		btn_repeat = (ImageButton) findViewById(R.id.btn_repeat);
		btn_repeat.setOnClickListener(listenerB03);
		
		btn_SPDINC = (ImageButton) findViewById(R.id.btn_SPDINC);
		btn_SPDDEC = (ImageButton) findViewById(R.id.btn_SPDDEC);
		text_count = (TextView) findViewById(R.id.text_count);
		btn_SPDINC.setOnClickListener(listenerB03);
		btn_SPDDEC.setOnClickListener(listenerB03);

		// One intent object is reused for every control broadcast, and each click overwrites its
		// userCTRL extra before sending.
		ctrlIntent = new Intent("org.zenvovio.sigaocan.controlevent");
		/***** Initial Root NSArray ***/
		try {
			String filename = getString(R.string.a01toa02_plist);
			// If parsing fails, rootArray keeps its previous static value and seekBar_intent stays
			// unassigned.
			rootArray = (NSArray)PropertyListParser.parse(openFileInput(filename));
			// For send SEEKBAR POSITION
			seekBar_intent = new Intent("org.zenvovio.sigaocan.sendseekbar");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With fewer than two items, the wrap-around in Prev and Next would only land on the same
		// item again, so both buttons are hidden.
		if (rootArray.count()<2){
			btn_Prev.setVisibility(View.INVISIBLE);
			btn_Next.setVisibility(View.INVISIBLE);
		}

		/***** DISPLAY ADV IMAGE *****/
		try {
			// Loads the bundled dictionary that ChangeADV reads. getRemoteADVER can later replace
			// it with a remote one.
			adverDict = (NSDictionary)PropertyListParser.parse(getAssets().open("adver.plist"));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext()
					, "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
		}
			
		getConfig();

		// Replaces the spinner_SLEEP_var that getConfig just loaded with the number of playlist
		// items, so a 12-item list starts the counter at 12.
		int ic_length = spinner_SLEEP_var = rootArray.count();
		text_count.setText(String.valueOf(ic_length));
		
		//檢查是否已從網路下載檔案
		boolean mediafile_download = (saveToSDCard.equals("1") || saveToSDCard_bat.equals("1")) && CheckDownLoad(PlayIndexID).equals("null");
        

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationReceiver = new NotificationReceiver();
		registerReceiver(notificationReceiver, new IntentFilter(ACTION_UPDATE_NOTIFICATION));
		//偵測網路是否聯通
		checkConnectivity(); 
		// Creation stops here only when the device is offline, downloads are enabled and the
		// current item's file is not on disk. The service is then neither bound nor started, and
		// no notification channel is created.
		if (!isOnline) {
			if (mediafile_download) {
				Toast.makeText(b03player.this, getString(R.string.str_offline),
				Toast.LENGTH_SHORT).show();
				return;
			} 
		}
		bindServiceConnection(); 
		//建立 智慧IntentService for iOS MusicPlayer
		if (!isMyServiceRunning()) {
			// Only on a fresh start does onCreate register the receivers and begin playback. If
			// the service is already running, onStart and onResume pick up its state instead.
			Intent intentService = new Intent(b03player.this, b05PlayService.class);
			intentService.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
			startService(intentService);
			regSYNC();
			boolMusicPlaying = true;
			boolPlayIsPause = false;
			FixIcon(sp_width, 4.5f, R.id.btn_Play,R.drawable.btn_pause);
			PlayAudio(PlayIndexID);			
		}
		System.out.println("onCreate: "+String.valueOf(boolPlayIsPause));
		DCSTools.createNotificationChannel(this, notificationManager);
	}
	
	/**
	 * Starting the service before binding keeps it alive independently of the binding, so
	 * unbinding alone does not destroy it. unbindServiceConnection therefore also calls
	 * stopService.
	 */
	private void bindServiceConnection() {
	Intent intent = new Intent(b03player.this, b05PlayService.class);	
	intent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
	startService(intent);
	bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);	
	}
	
	private void unbindServiceConnection() {
		// The service is destroyed once it is both stopped and unbound. The catch covers the
		// offline early return in onCreate, where bindService never ran.
		stopService(new Intent(this, b05PlayService.class));
		try {
			unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
			// 離線時拒絕播放，未曾 bind
			e.printStackTrace();
		}
	}	
	/**
	 * Update the notifications when the track changes.
	 */
	public void updateNotification(){
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_launcher);
		// Set up the notification again, this time with the app icon as big picture.
		NotificationCompat.Builder builder = getNotificationBuilder();
		builder.setStyle(new NotificationCompat.BigPictureStyle()
				.bigPicture(largeIcon).setBigContentTitle("bigggg"));
		// Posting under the fixed id 0 replaces the previous notification instead of adding
		// another.
		notificationManager.notify(0, builder.build());


	}

	/**
	 * Get a new NotificationBuilder object with some default features set up.
	 *
	 * @return the new NotificationBuilder object.
	 */
	public NotificationCompat.Builder getNotificationBuilder(){
		// Tapping the notification reopens this activity. FLAG_UPDATE_CURRENT reuses any existing
		// PendingIntent with request code 0 and refreshes its extras.
		Intent contentIntent = new Intent(b03player.this, b03player.class);

		PendingIntent contentPendingIntent = PendingIntent.getActivity
				(b03player.this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// On Android 8 and later, the notification appears only if a channel with this id exists.
		return new NotificationCompat.Builder(b03player.this, "primary_notification_channel")
				.setContentTitle("notify~~~")
				.setContentText("sample notify!!")
				.setSmallIcon(R.drawable.ic_launcher_background)
				.setContentIntent(contentPendingIntent)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setAutoCancel(true);
	}		
	/********** Scale the icon to w/ICONqty wide and set it on the ImageButton ********/
	public void FixIcon(int w, float ICONqty, int resource_R, int resource_ICON) {
		// Scales uniformly so the icon becomes w/ICONqty pixels wide and keeps its aspect ratio.
		// For example, w 1080 and ICONqty 4.5 with a 120x120 source give a factor of 2.0 and a
		// 240x240 bitmap. resource_R must name an ImageButton in the current layout.
		Bitmap oldbitmap = BitmapFactory.decodeResource(getResources(), resource_ICON);
		int btnWidth  = oldbitmap.getWidth();
		int btnHeight = oldbitmap.getHeight();
		
		Bitmap newbitmap;
		float scaleWidth  = (w/ICONqty)/btnWidth;
		float scaleHeight = scaleWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		newbitmap = Bitmap.createBitmap(oldbitmap,
				0,0,btnWidth,btnHeight,matrix,true);
		ImageButton btnICON = (ImageButton) findViewById(resource_R);
		btnICON.setImageBitmap(newbitmap);
	} //End of [public void FixIcon] 

	public void btn_mark_pt(View v){			
		// Wraps the current item in a dictionary under the key PlayIndexID and hands it to B09mark
		// as an XML plist, together with the seek bar position in the units the progress
		// broadcasts use.
		NSArray PItemArray = (NSArray)rootArray.objectAtIndex(PlayIndexID);
		NSDictionary PDict = new NSDictionary();
		PDict.put("PlayIndexID", PItemArray);
		Intent intent = new Intent();
		Bundle bundle = new Bundle(); // 取得 Bundle 物件
		bundle.putString("PlayTitleSTR" , ""); // 存入參數(索引唯一值頁號, 值)
		bundle.putString("OutDict", PDict.toXMLPropertyList().toString()); // 存入參數(索引唯一值頁號, 值)
		bundle.putInt("mark_pt", seekBar.getProgress()); // 存入參數(索引唯一值頁號, 值)
		intent.setClass(b03player.this, B09mark.class); // 設定要顯示的元件 Activity
		intent.putExtras(bundle); // 將 Bundle 物件指定給 Intent
		startActivity(intent); // 執行 Activity
	}
	//重新讀取付款資訊
	public static void purchase_info(String strPath){	
		// 建立 SQLite 資料檔的完整檔案名稱
		String dbPath = strPath+"/purchase_info.sqlite";
		System.out.println("dbFile: "+ dbPath);
		// The file is checked before opening because openOrCreateDatabase would otherwise create
		// an empty database. A missing file leaves isBuyTEXT empty, so purchase checks find no
		// token.
		File dBfile = new File(strPath,"purchase_info.sqlite");

		if (!dBfile.exists()) {
			isBuyTEXT = "";
			System.out.println("File Not Found!");
			return; //如果找不到資料庫
		}
		SQLiteDatabase Db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		//重新讀取 From purchase_info SQlite 
		Db.execSQL( "CREATE TABLE IF NOT EXISTS FIELDS "+
				"(FIELD_NAME TEXT PRIMARY KEY, FIELD_DATA TEXT)" ) ; 

		// Reset before the query, so a table without an isBuyTEXT row also yields an empty token.
		isBuyTEXT = "";
		String SQL = "SELECT FIELD_NAME , FIELD_DATA "+
				"FROM FIELDS WHERE FIELD_NAME IN " + "( 'isBuyTEXT' )";		

		if( !Db.isOpen() ){
			System.out.println ( "讀取失敗，getConfig" ); 
			return;
		}
		Cursor c = Db.rawQuery( SQL, null ) ;
		while( c.moveToNext() ){
			//取出每個欄位的欄位名稱
			int f1i = c.getColumnIndex( "FIELD_NAME" );
			int f2i = c.getColumnIndex( "FIELD_DATA" ) ;
			//取出指標所在列的欄位資料
			String f1 = c.getString( f1i );
			String f2 = c.getString( f2i );
			if (f1.equals("isBuyTEXT")){		
				isBuyTEXT = f2;
			}
		}
		c.close() ;
		Db.close() ;

	}

	@Override
	public void onBackPressed() {
		// Does not call super. It performs the same teardown as the back key in onKeyDown: drop
		// the receivers, stop the service, then finish.
		unregSYNC();
		stopService(new Intent(b03player.this, b05PlayService.class));
	    finish();
	}
  	/*** 確認是否完成下載 ****/
  	public String CheckDownLoad(int w) {
	    System.out.println("CheckDownLoad: "+String.valueOf(w));
	    // Maps item w to the local file it would be saved under. It returns that path if the file
	    // exists, otherwise the string "null", which onCreate compares against.
	    NSArray NS2ndArray = (NSArray)rootArray.objectAtIndex(w);    //讀取陣列
	    String mp3_url = NS2ndArray.objectAtIndex(1).toString();
	    String mp3_name=NS2ndArray.objectAtIndex(2).toString();
	    mp3_url = mp3_url.substring(4);	
		mp3_url = mp3_url.replace("SERVERIP2",AudioServer); 	//替換URL SERVERIP2 為 AudioServer
		return IsDownloaded(mp3_url, mp3_name);
	} //End of [public String CheckDownLoad]
  	
	public String IsDownloaded(String url, String filename) {
	    System.out.println("IsDownloaded: "+url+"  ==  " +filename);
	    // The first three characters of filename name a subdirectory, and everything after the
	    // fourth character is the file name. For example, "abc/track01.mp3" resolves to
	    // store_extsd_path/abc/track01.mp3.
	    String strDIR = "/"+filename.substring(0, 3);
	    String strDIRFile = filename.substring(4, filename.length());
	    File file = new File(store_extsd_path+strDIR, strDIRFile);
	      	    
		return file.exists() ? file.toString() : "null";
	} //End of [public String IsDownloaded]
	/*** 偵測網路是否聯通 ****/
	private void checkConnectivity(){
		// Checks Wi-Fi first, then mobile. getNetworkInfo returns null for a network type the
		// device lacks, and the resulting exception just falls through to the next check. isOnline
		// becomes true if either network is connected or connecting.
		try{
		   ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);  
		   if( connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting() ){
				isOnline = true;
				return; //確定有網路
		   }
		}catch( Exception e ){
			// 無此網路型態時改查行動網路
		}
		try{
		   ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);  
		   if( connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting() ){
				isOnline = true;
				return; //確定有網路
		   }
		}catch( Exception e ){
			// 無此網路型態時視為不通
		}
		isOnline = false; //網路不通
	}
  	
	/*** Program Configuration from database ****/
	public void getConfig() { 
		// A key with no row leaves its field unchanged, so defaults survive an empty database.
		// Numeric rows go through Integer.parseInt, which throws NumberFormatException on
		// non-numeric text.
		String SQL="SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " +
		"( 'PlayTitleSTR' , 'PlayIndexID' , 'MediaServer' , "+
		" 'playMode' "+
		" , 'spinner_PLAY_SPEED_var' "+
		", 'int_PLAY_SPEED'" +
		", 'SDK_INT'" +
		", 'var_text_hymns'" +
		", 'spinner_SLEEP_var'" +
		", 'saveToSDCard'" +
		", 'saveToSDCard_bat'" +
		",'store_extsd_path' "+
		", 'var_FONT_SIZE' "+
		",'isBuyTEXT' "+
		")";
		// db is shared by every method in this class and closed after each use, so each caller
		// reopens it.
		db = DBhelper.getWritableDatabase();
		if( !db.isOpen() ){ 
				System.out.println ( "讀取失敗，getConfig" ); 
				return;
		}		
		Cursor c = db.rawQuery( SQL, null ) ;
		while( c.moveToNext() ){
			//取出每個欄位的欄位名稱
			int f1i = c.getColumnIndex( "FIELD_NAME" );
			int f2i = c.getColumnIndex( "FIELD_DATA" ) ;
			//取出指標所在列的欄位資料
			String f1 = c.getString( f1i );
			String f2 = c.getString( f2i );
			if (f1.equals("playMode")){
			    playMode = f2;
			}
			if (f1.equals("PlayTitleSTR")){
			    PlayTitleSTR = f2;
			}
				
			if (f1.equals("var_text_hymns")){
			    var_text_hymns = Integer.parseInt(f2);
			}
			if (f1.equals("PlayIndexID")){
			    PlayIndexID = Integer.parseInt(f2);
			}
			if (f1.equals("int_PLAY_SPEED")){
			    int_PLAY_SPEED = Integer.parseInt(f2); //SPINNER CHOICE
			}
			if (f1.equals("SDK_INT")){
				SDK_INT = Integer.parseInt(f2);
			}
			if (f1.equals("saveToSDCard")){
			    saveToSDCard = f2;
			    System.out.println("getConfig (b04) saveToSDCard: "+f2);
			}			
			if (f1.equals("MediaServer")){
				AudioServer = f2;
			}
			if (f1.equals("saveToSDCard_bat")){
				saveToSDCard_bat = f2;
			}
			if (f1.equals("store_extsd_path")){
				store_extsd_path = f2;
			}
			if (f1.equals("var_FONT_SIZE")){
				var_FONT_SIZE = Integer.parseInt(f2);
			}
			if (f1.equals("isBuyTEXT")){
				isBuyTEXT = f2;
			}
			if (f1.equals("spinner_SLEEP_var")){
				spinner_SLEEP_var = Integer.parseInt(f2);
			}		
		}
		c.close() ;
		db.close() ;
	} //End of getConfig()
	  	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the cases onOptionsItemSelected switches on.
		menu.add(0, 0, 0, getText(R.string.str_about));
		menu.add(0, 1, 1, getText(R.string.str_setting));
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
	    switch (item.getItemId()) {
	    	case 0:
	    		intent.setClass(b03player.this, b01about.class);
				startActivity(intent);
	        	break;
	    	case 1:
	    		intent.setClass(b03player.this, b02config.class);
				startActivity(intent);
	        	break;
	    }
	    return super.onOptionsItemSelected(item);
	} //End of onOptionsItemSelected(MenuItem item)
	
	@Override	
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(notificationReceiver);
		Log.i(TAG, TAG + "-->onDestroy");
		// Marks the shutdown state and schedules ShutDown 5 s later. onResume clears the flag and
		// removes the callback if the screen comes back.
		ShutDown_int = 1;
	    ShutDown_Handler.removeCallbacks(ShutDown);
        ShutDown_Handler.postDelayed(ShutDown, 5000);
		
        // Resets conf_mark_play both in FIELDS and in the service's static copy, so the stored and
        // in-memory values are both 0 after this screen closes.
        String SQL = " INSERT OR REPLACE INTO FIELDS "+
				 "(FIELD_NAME, FIELD_DATA)"+
		 "VALUES ( "+
			"'conf_mark_play' , "+
			"'" + String.format( "%d", 0) + "' )" ;
		db = DBhelper.getWritableDatabase();
		db.execSQL( SQL ) ;
		db.close();		
		b05PlayService.conf_mark_play = 0;
		//ENDED OF SAVE setting
		mAudioManager.abandonAudioFocus(afChangeListener);
		// The final step stops the service and releases the binding, ending playback along with
		// the screen.
		unbindServiceConnection();
	} //End of onDestroy
	

	

	/**
	/读取远端广告清单**/
	public void getRemoteADVER() throws Exception {  
			NSDictionary tmpDict;

			// Blocking network read with a 5 s read timeout. Android throws
			// NetworkOnMainThreadException if it runs on the main thread. An empty remote
			// dictionary leaves adverDict and isREMOTE unchanged, and network or parse errors
			// propagate to the caller.
			URL url = new URL(adverSvrString);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5 * 1000);//Timeout is 5 Sec              
			try {
					System.out.println("讀取遠端伺服器文檔: " + adverSvrString);
					tmpDict = (NSDictionary)PropertyListParser.parse(new BufferedInputStream(conn.getInputStream()));
			} finally {
					conn.disconnect();
			}

			String[] names2ND = tmpDict.allKeys();
			
		    if( names2ND.length > 0 ){
		        adverDict = tmpDict;
				isREMOTE = 1;
			    System.out.println("names2ND.length: "+String.valueOf(names2ND.length));
		    }                         
	}

	@SuppressLint("HardwareIds") public String getLocalMacAddress() {

		// Returns Settings.Secure.ANDROID_ID, not a hardware address. The value feeds the purchase
		// key and the purchase dialog title.
		String deviceId = Settings.Secure.getString(
				getBaseContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		return deviceId;
	}
	 private void buy_ShowText() {
			// Cannot be cancelled by back or an outside tap. Both buttons close the dialog, and
			// only Buy opens B06BuyShowText.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Confirm Purchase "+getLocalMacAddress());
			builder.setMessage(getString(R.string.str_b03_buy))
				       .setCancelable(false)
				       .setPositiveButton("Buy", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	    dialog.cancel();
								Intent intent = new Intent(b03player.this, B06BuyShowText.class);
								startActivity(intent);   	
				           }
				       })
				       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();	
				alert.show();
		}
	 //播放音訊
	private void PlayAudio(int index) {
			// Refreshes the screen for the item without sending anything to the service, since
			// callers broadcast their control verb first. The date label is filled only for
			// five-element items.
			checkConnectivity();
			//取出 主標
			NSArray NS2ndArray = (NSArray) rootArray.objectAtIndex(index);
			try{
				if (NS2ndArray.count() == 5){
					String daymonth = NS2ndArray.objectAtIndex(4).toString().substring(4);
					str_daymonth.setText(daymonth);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			// The modulo is taken before the increment, so with three keys adverIX runs 1, 2, 3, 1
			// and so on.
			if (isREMOTE == 1){
			    String[] names = adverDict.allKeys();
				adverIX = adverIX%names.length;
				adverIX++;
			}
			// CheckShowText reads PlayIndexID rather than index. Every caller passes PlayIndexID,
			// so both name the same item.
			CheckShowText();
	}
			
	private void ChangeADV(int setIX) {
		// setIX must be below the number of keys in adverDict. The key's array holds one image URL
		// at index 1 for screens narrower than 768 px and another at index 2 for wider ones.
		adverURLIX = setIX;
		String[] names = adverDict.allKeys();
				          
		NSArray NS2ndArray = (NSArray) adverDict.objectForKey(names[adverURLIX]); // 讀取第二個陣列
		
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		System.out.println("width: "+String.valueOf(screenWidth));
		System.out.println("height: "+String.valueOf(screenHeight));
		String img_url = (screenWidth < 768) ? NS2ndArray.objectAtIndex(1).toString() : NS2ndArray.objectAtIndex(2).toString();
		System.out.println("ChangeADV imgADVURL---"+img_url);
		fetchImage(img_url);
	} //End of ChangeADV

	private Bitmap fetchImage(String from) {
		Bitmap bitmap = null;
		InputStream ims = null;

		try {

			// Buffers the whole response before decoding. It returns null when the request throws
			// an IOException or when BitmapFactory cannot decode the body.
			HttpGet httpRequest = new HttpGet(from);

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
			ims = b_entity.getContent();
			bitmap = BitmapFactory.decodeStream(ims);

		} catch (MalformedURLException e) {
			Log.d("RemoteImageHandler", "fetchImage passed invalid URL: " + from);
			} catch (IOException e) {
			Log.d("RemoteImageHandler", "fetchImage IO exception: " + e);
			} finally {
			try {
				if (ims != null) ims.close();
				} catch (IOException e2) {
			}
		}
      
		return bitmap;

	} // End fetchImage
   //判斷是否為執行中的服務
   boolean isMyServiceRunning() {
        // Matches running services by class name. From Android 8, getRunningServices reports only
        // the caller's own services, which is enough here because the match is this package's
        // service.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("org.zenvovio.sigaocan.b05PlayService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
   }	
	/**
	/顯示內文按鈕
	**/
   public void CheckShowText(){
		// An item has text only when it has more than three elements and a non-empty index 3. The
		// count test short-circuits, so a three-element item never reads index 3. For example, a
		// five-element item with "12,3" at index 3 shows btn_Advr.
		NSArray NS2ndArray = (NSArray)rootArray.objectAtIndex(PlayIndexID);
		Log.i(TAG, "PItemArray.count()  "+NS2ndArray.count());
		//檢查是否有圖文資料
		boolean isShowTextIC = !(NS2ndArray.count() == 3 || NS2ndArray.objectAtIndex(3).toString().length()<1);
		if (!isShowTextIC){
			btn_Advr.setVisibility(View.INVISIBLE);
		}else{
			btn_Advr.setVisibility(View.VISIBLE);
		}

   }
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG,TAG+"-->onStart");
		CheckShowText();
		NSArray NS2ndArray = (NSArray)rootArray.objectAtIndex(PlayIndexID);
		
		// Receivers are registered here only when the service is already running. onResume, which
		// follows, registers them regardless, and regSYNC skips any already registered.
		if (isMyServiceRunning()) {
			regSYNC();
			try{
				if (NS2ndArray.count() == 5){
					String daymonth = NS2ndArray.objectAtIndex(4).toString().substring(4);
					str_daymonth.setText(daymonth);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i(TAG,"isMyServiceRunning() true");		
		}else{
			Log.i(TAG,"isMyServiceRunning() false");	
		}

		// Rebuilds the play/pause icon from the static flag, which may have changed while the
		// screen was stopped.
		if (!boolPlayIsPause) {
			FixIcon(sp_width, 4.5f, R.id.btn_Play,R.drawable.btn_pause);
        }else{
			FixIcon(sp_width, 4.5f, R.id.btn_Play,R.drawable.btn_play);
        }
		
		System.out.println("onStart: "+String.valueOf(boolPlayIsPause));			
		/*******取得 BookMarker 狀態*******/
		if (is_bookmark(PlayIndexID)>0){
			// Any BOOKMARK row for this item's URL selects the filled icon.
			btn_bookMark.setImageResource(R.drawable.ic_book_add);
		}else{
			btn_bookMark.setImageResource(R.drawable.ic_book_out);			
		}
		/* 檢查是否有購買圖文資料 */
		purchase_check();
	}
	public void purchase_check(){	
		// Without a storage path there is no purchase file to read, so the mark button stays
		// hidden.
		if (store_extsd_path.equals("0")){
			btn_mark_pt.setVisibility(View.INVISIBLE);
			return;
		}
	
		purchase_info(store_extsd_path);
			
		// The expected token is DCSTools.getMD5 over ANDROID_ID plus a fixed suffix, the same
		// input the text button builds through getLocalMacAddress. The mark button shows only on
		// an exact match.
		String mStrKey = DCSTools.getMD5((Settings.Secure.getString(getBaseContext().getContentResolver(),
			        Settings.Secure.ANDROID_ID)+"SHOWTEXT_SALT_PLACEHOLDER").getBytes());
	    //檢查是否可看內文資料
	    boolean bought = isBuyTEXT.equals(mStrKey) ? true : false;
	    if (bought){
		   btn_mark_pt.setVisibility(View.VISIBLE);
	    }else{
		   btn_mark_pt.setVisibility(View.INVISIBLE);
	    }
	}
		

	
	
	private void unregSYNC() {
		// The flags keep each receiver from being unregistered twice, which unregisterReceiver
		// rejects with IllegalArgumentException.
		if (b03player.mBroadcastIsRegistered) {
			try {
				unregisterReceiver(broadcastReceiver);
				mBroadcastIsRegistered = false;
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		if (mBufferBroadcastIsRegistered) {
			unregisterReceiver(broadcastBufferReceiver);
			mBufferBroadcastIsRegistered = false;
		}
	} // End of unregSYNC
	private void regSYNC() {
		// Registers the progress and buffer receivers at most once each. onCreate, onStart,
		// onResume and the playback buttons all call this, so repeated calls must do nothing.
		if (!b03player.mBroadcastIsRegistered) {
			registerReceiver(broadcastReceiver, new IntentFilter("org.zenvovio.sigaocan.seekprogress"));
			mBroadcastIsRegistered = true;
		}	
			
		if (!mBufferBroadcastIsRegistered) {
			registerReceiver(broadcastBufferReceiver, new IntentFilter("org.zenvovio.sigaocan.broadcastbuffer"));
			mBufferBroadcastIsRegistered = true;
		}
	} //End of regSYNC

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Runs after onStart, so the saved pause state overrides the icon that onStart chose. It
    	// relies on sp_width already being set in onCreate.
    	mBroadcastIsRegistered = savedInstanceState.getBoolean("mBroadcastIsRegistered");
    	boolPlayIsPause = savedInstanceState.getBoolean("boolPlayIsPause");
    	PlayIndexID  = savedInstanceState.getInt("PlayIndexID");
    	adverURLIX  = savedInstanceState.getInt("adverURLIX");  
		if (!boolPlayIsPause) {
			FixIcon(sp_width, 4.5f, R.id.btn_Play,R.drawable.btn_pause);
        }else{
			FixIcon(sp_width, 4.5f, R.id.btn_Play,R.drawable.btn_play);
        }
		System.out.println("onRestoreInstanceState: "+String.valueOf(boolPlayIsPause));	    	
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Saves the four values that onRestoreInstanceState reads back under the same keys.
    	outState.putBoolean("mBroadcastIsRegistered", mBroadcastIsRegistered);
 	   	outState.putBoolean("boolPlayIsPause", boolPlayIsPause);
    	outState.putInt("PlayIndexID", PlayIndexID);
    	outState.putInt("adverURLIX", adverURLIX);
		System.out.println("onSaveInstanceState: "+String.valueOf(boolPlayIsPause));	 
        super.onSaveInstanceState(outState);
    }
	@Override
	protected void onResume() {
		Log.i(TAG,TAG+"-->onResume"); 
		// Clears the shutdown flag and any ShutDown still pending on this instance's handler
		// before re-registering the receivers.
		ShutDown_int = 0;
	    ShutDown_Handler.removeCallbacks(ShutDown);
		regSYNC();
		System.out.println("onResume: "+String.valueOf(boolPlayIsPause));	 
		super.onResume();
	} // End of onResume

	@Override
	protected void onPause() {
		Log.i(TAG,TAG+"-->onPause");  
		// Receivers exist only while the activity is in the foreground. Broadcasts sent while
		// paused are missed, and the first progress broadcast after onResume brings the screen up
		// to date.
		unregSYNC();
		super.onPause();
	}  // End of onPause()

	private void showPD(Intent ctrlIntent) {
		// buffering must be present and numeric: 0 means done, 1 downloading, 2 resets the play
		// button background, and 3 means failure. StatusValue is a percentage matching setMax(100)
		// and defaults to 0.
		String buffering = ctrlIntent.getStringExtra("buffering");
		String StatusValue = ctrlIntent.getStringExtra("StatusValue");
		String Mp3SaveName = ctrlIntent.getStringExtra("Mp3SaveName");

		int buff = Integer.parseInt(buffering);
		int cur  = (StatusValue != null) ? Integer.parseInt(StatusValue) : 0;

		// Shows the save name relative to the storage root by dropping the root's length plus one
		// separator. With root "/data/files", "/data/files/abc/x.mp3" shows as "abc/x.mp3". Null
		// or shorter names pass through unchanged.
		Mp3SaveName = (Mp3SaveName != null && Mp3SaveName.length() > store_extsd_path.length() ? Mp3SaveName.substring(store_extsd_path.length() + 1) : Mp3SaveName);
		// Progress is applied before the switch, so the broadcast that creates the dialog in case
		// 1 does not set its progress. Later broadcasts do.
		if( pdBuff != null  ){
			pdBuff.setProgress(cur);
			pdBuff.setMessage(Html.fromHtml(getString(R.string.str_b02_download)+"<br>"+Mp3SaveName));
		}
		switch (buff) {
			   case 0:
				   // buffering completed lets play the Media
				   if( pdBuff != null  ){
					   pdBuff.dismiss();
					   pdBuff = null;
				   }
				   break;
			   case 1:
				   //is buffering 
				   BufferDialogue(Mp3SaveName);
				   break;
			   case 2:
				   btn_Play.setBackgroundResource(R.drawable.btn_play);   
				   break;
			   case 3:
				   //下載失敗 顯示
				   if( pdBuff != null  ){
					   pdBuff.setMessage(getString(R.string.str_DownFail));
					   // The failure message stays visible for 6 s before Off_pdBuff closes the
					   // dialog.
					   handler.postDelayed(Off_pdBuff, 6000);
				   }
				   break;
		}          
	}   
   
	private void BufferDialogue(String fname) {
		// DOWNLOAD PROGRESS ===
		if( pdBuff == null  ){
			// Creates at most one dialog, which later buffering broadcasts update through showPD.
			// It cannot be cancelled, so it closes only on a 0 or 3 broadcast, on any progress
			// update in updateUI, or through Off_pdBuff.
			pdBuff = new ProgressDialog(this);
			pdBuff.setTitle(getString(R.string.str_prompt));
			pdBuff.setMessage(getString(R.string.str_b02_download));
			pdBuff.setIndeterminate(false); //避免進入軟當
			pdBuff.setMax(100);
			pdBuff.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pdBuff.setCancelable(false);
			pdBuff.show();
		}		 	
	} 
   
	private Runnable ShutDown = new Runnable() {
       // Only logs, and only if ShutDown_int is still 1 five seconds after onDestroy.
       public void run() {
    	   if (ShutDown_int == 1){
		       Log.i(TAG,TAG+"-->ShutDown");  
    	   }
      }
    }; 

	/**
	 * Closes the download dialog after the failure delay, unless another path has already closed
	 * and nulled it.
	 */
	private Runnable Off_pdBuff = new Runnable() {
       public void run() {
    	   if (pdBuff != null) {
    		   pdBuff.dismiss();
    		   pdBuff = null;
    	   }		
      }	
    };
      	
	private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {
		@Override
			public void onReceive(Context context, Intent ctrlIntent) {
				showPD(ctrlIntent);
			}
		};
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
			public void onReceive(Context context, Intent ctrlIntent) {
				updateUI(ctrlIntent);
		}

	};	
    	
	private void updateUI(Intent ctrlIntent) {
		// Expects mediamax, counter and PlayIndexID as string extras that parse as integers, with
		// the first two in milliseconds. It also expects a non-null PlayTITLE; an empty title
		// keeps the current text.
		String mediamax = ctrlIntent.getStringExtra("mediamax");
		int max = Integer.parseInt(mediamax);
		seekBar.setMax(max);

		String counter = ctrlIntent.getStringExtra("counter");
		int cur = Integer.parseInt(counter);
		seekBar.setProgress(cur);

		PlayTITLE = ctrlIntent.getStringExtra("PlayTITLE");
		NSArray NS2ndArray = null;
		if (!PlayTITLE.equals("")){
			text_Title.setText(PlayTITLE);
		}		
		String playIDstr = ctrlIntent.getStringExtra("PlayIndexID");
		int tmpIX = Integer.parseInt(playIDstr);
		// When the broadcast names a different item than PlayIndexID, the screen adopts that item:
		// index, play flags, pause icon, date label, text button and ad rotation all follow it.
		if (tmpIX != PlayIndexID){
			PlayIndexID = tmpIX;
			boolMusicPlaying = true;
			boolPlayIsPause = false;
			FixIcon(sp_width, 4.5f, R.id.btn_Play,R.drawable.btn_pause);	
			NS2ndArray = (NSArray)rootArray.objectAtIndex(PlayIndexID);
			try{	
				if (NS2ndArray.count() == 5){
			    	String daymonth = NS2ndArray.objectAtIndex(4).toString().substring(4);
				    str_daymonth.setText(daymonth);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			CheckShowText();
						
			if (isREMOTE == 1){
			    String[] names = adverDict.allKeys();
				adverIX = adverIX%names.length;
				adverIX++;
			}			
		}
		//檢查是否存在 書籤管理器
		if (PlayIndexID_PRE != PlayIndexID){
			// The bookmark lookup runs only when the item changes, so the database is not queried
			// on every progress tick.
			if (is_bookmark(PlayIndexID)>0){
				btn_bookMark.setImageResource(R.drawable.ic_book_add);
			}else{
				btn_bookMark.setImageResource(R.drawable.ic_book_out);			
			}	
			PlayIndexID_PRE = PlayIndexID;
		}	
		   
		// Any progress broadcast means buffering is over, so an open download dialog is closed.
		if( pdBuff != null  ){
			pdBuff.dismiss();
			pdBuff = null;
		}				

		str_timeStart.setText(sectoTimeStr(cur));
		str_timeLeft.setText("-"+sectoTimeStr(max - cur));
		//Already Played Done
		int_timeLeft = max - cur;
		// With under one second left, checkRepeat is rescheduled 3 s ahead. For example, max
		// 180000 and cur 179400 leave 600. Each later tick pushes it back again.
		if (int_timeLeft < 1000){
			handler.removeCallbacks(checkRepeat);
			handler.postDelayed(checkRepeat, 3000);//保留3秒顯示音檔全部完成
		}
	}
	
    private Runnable checkRepeat = new Runnable() {
      // Resets the screen only if the last reported remainder is under 500 ms. If a new track has
      // started meanwhile, int_timeLeft is large again and nothing changes.
      public void run() {
    	  //Update Playing Progress
		  if( int_timeLeft < 500     ){
			   seekBar.setProgress(0);
			   FixIcon(sp_width, 4.5f, R.id.btn_Play,R.drawable.btn_play);
			   str_timeStart.setText("00:00");
			   str_timeLeft.setText("00:00");
			   boolMusicPlaying = false;
			   boolPlayIsPause = true;
		  }
		  handler.removeCallbacks(checkRepeat);
		}
	};
	
    private Runnable changeICON =  new Runnable() {
        // Restores the normal icon of the button in int_changeICON after the click showed its
        // pressed icon. The Play case sets the pause icon because that click has just started
        // playback.
        public void run() {	  
		  switch( int_changeICON ){
			   case R.id.btn_Play:
	    		   FixIcon(sp_width, 4.5f, int_changeICON,R.drawable.btn_pause);
	    		   break;		  	    		  
			   case R.id.btn_Stop:
	    		   FixIcon(sp_width, 4.5f, int_changeICON,R.drawable.btn_stop);
	    		   break;		  				  
			   case R.id.btn_Prev:
	    		   FixIcon(sp_width, 4.5f, int_changeICON,R.drawable.btn_prev);
	    		   break;		  				  	    		  
			   case R.id.btn_Next:
	    		   FixIcon(sp_width, 4.5f, int_changeICON,R.drawable.btn_next);
	    		   break;		  
		  }
		}
	};
   
	public String sectoTimeStr(int timeInMilliSeconds) {
		// Truncates to whole seconds and has no hours field, so 125000 ms gives "02:05" and
		// 3725000 ms gives "62:05". A small negative input gives a negative seconds value, clamped
		// to 0, so -3000 gives "00:00".
		int timeInSeconds = timeInMilliSeconds/1000;
		int minutes, seconds;
		minutes = timeInSeconds / 60;
		timeInSeconds = timeInSeconds - (minutes * 60);
		seconds = timeInSeconds;
		seconds = (seconds < 0 ? 0 : seconds);

		StringBuilder durationBuf = new StringBuilder();
		durationBuf.append(String.format("%02d", minutes));
		durationBuf.append(":");
		durationBuf.append(String.format("%02d", seconds));
		  
		return durationBuf.toString();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Ignores setProgress calls made by updateUI, so the service's own position is not echoed
		// back. A user drag sends seekpos on every change.
		if (fromUser) {
		    progress = seekBar.getProgress();
		    str_timeStart.setText(sectoTimeStr(progress));
		    str_timeLeft.setText("-"+sectoTimeStr(seekBar.getMax() - progress));
		    //Send SEEKBAR POSITION
		    seekBar_intent.putExtra("seekpos", progress);
			sendBroadcast(seekBar_intent);
		}		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}	

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}	
	
	public void btn_bookmark_add(View v){
		// Passes the whole current item as an XML plist, plus the playPage string, to b07booknote.
		String PlayBookSTR = getString(R.string.playPage);
		NSArray NS2ndArray = (NSArray)rootArray.objectAtIndex(PlayIndexID);
		
	    Bundle bundle = new Bundle(); // 取得 Bundle 物件                    
	    bundle.putString("OutDict", NS2ndArray.toXMLPropertyList().toString()); // 存入參數(索引唯一值頁號, 值)
	    bundle.putString("PlayBookSTR",PlayBookSTR); // 存入參數(索引唯一值頁號, 值)
	    
	    Intent intent = new Intent();
	    
	    intent.setClass(b03player.this, b07booknote.class);
	    intent.putExtras(bundle);
		startActivity(intent);  
	}
	
	public int is_bookmark(int PlayIndexID){
		// Counts BOOKMARK rows whose WEB_ADDR equals the item's URL without its four-character
		// prefix. The parameter shadows the static PlayIndexID, and the URL is bound as a query
		// argument, so its characters need no escaping.
		NSArray NS2ndArray = (NSArray)rootArray.objectAtIndex(PlayIndexID);
			
		String SQL = " select  FIELD_DATA1, FIELD_DATA2, FIELD_DATA3 from BOOKMARK where "
			+"    WEB_ADDR = ? ";
		db = DBhelper.getWritableDatabase();

		Cursor c = db.rawQuery( SQL, new String[]{ NS2ndArray.objectAtIndex(1).toString().substring(4) } ) ;	
		int cursorCount = 0;

		while( c.moveToNext() ){
				cursorCount++;
		}
		c.close() ;
		db.close();
		return	cursorCount;
	}
	
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
	    // Consumes the back key with the same teardown as onBackPressed. Returning true stops the
	    // default back handling from also running.
	    if (KeyCode == KeyEvent.KEYCODE_BACK) {
	    	unregSYNC();
	    	stopService(new Intent(b03player.this, b05PlayService.class));
	        finish();
	        return true;
	    }
	    return super.onKeyDown(KeyCode, event);
	}
	/**
	 * Public and taking a View, so it can serve as a click handler. It performs the same teardown
	 * as the back key.
	 */
	public void btn_back(View v){
		unregSYNC();
    	stopService(new Intent(b03player.this, b05PlayService.class));
		finish();
	}
	
	/**
	 * Opens the settings screen. Changed settings are read again only by getConfig, which runs in
	 * onCreate.
	 */
	public void btn_config(View v){
	    Intent intent = new Intent();
	    intent.setClass(b03player.this, b02config.class);
		startActivity(intent);   	
	}
	//設定按鈕事件
	private View.OnClickListener listenerB03 = new View.OnClickListener() {
		public void onClick(View v) {
			NSArray NS2ndArray = null;
			int i = v.getId();
			// Stored for changeICON, which uses it to restore the clicked button's normal icon
			// after the pressed image.
			int_changeICON = i;
				switch (i) {
				    case R.id.btn_count: 
				        // Count mode repurposes the speed buttons to step spinner_SLEEP_var.
				        // Turning it on saves the current count and broadcasts "count"; turning it
				        // off zeroes the count and broadcasts "count_rst".
				        if( !btn_count_var ){
				        	//btn_count_var 計數設定 尚未開啟
							text_count.setVisibility(View.VISIBLE);
							btn_count_var = true;
							btn_count.setImageResource(R.mipmap.btn_count_run);	
							FixIcon(sp_width, 4.5f, R.id.btn_count,R.mipmap.btn_count_run);
							db = DBhelper.getWritableDatabase();				   			
							dts.update_database(db, "spinner_SLEEP_var", Integer.toString(spinner_SLEEP_var) );
				   			db.close();	
					 		ctrlIntent.putExtra("userCTRL", "count"); //用途 改變狀態
					 		sendBroadcast(ctrlIntent);		
				        }else{
				        	//btn_count_var 計數設定 已開啟
							text_count.setVisibility(View.INVISIBLE);
							btn_count_var = false;
							btn_count.setImageResource(R.mipmap.btn_count);	
							FixIcon(sp_width, 4.5f, R.id.btn_count,R.mipmap.btn_count);
							spinner_SLEEP_var = 0;
							db = DBhelper.getWritableDatabase();				   			
							dts.update_database(db, "spinner_SLEEP_var", Integer.toString(spinner_SLEEP_var) );
				   			db.close();
					 		ctrlIntent.putExtra("userCTRL", "count_rst"); //用途 改變狀態
					 		sendBroadcast(ctrlIntent);		
				        }

				   		text_count.setText("Count: "+String.valueOf(spinner_SLEEP_var));					        
				        break;
		    	    case R.id.btn_repeat:
				   		// Toggles between playlist order "0" and repeat-one "1" and saves the
				   		// result as playMode, the value onCreate reads to choose the repeat icon.
				   		db = DBhelper.getWritableDatabase();
				   		String tmpString;
		    	        if( !btn_repeat_var ){
							btn_repeat_var = true;
							btn_repeat.setImageResource(R.mipmap.btn_repeat_run);
							FixIcon(sp_width, 4.5f, R.id.btn_repeat,R.mipmap.btn_repeat_run);
							tmpString = "1";
				        }else{
							btn_repeat_var = false;
							btn_repeat.setImageResource(R.mipmap.btn_repeat);	
							FixIcon(sp_width, 4.5f, R.id.btn_repeat,R.mipmap.btn_repeat);	
							tmpString = "0";		
				        }	
				   		String SQL = " INSERT OR REPLACE INTO FIELDS "+
			 					 "(FIELD_NAME, FIELD_DATA)"+
								"VALUES ( 'playMode' , '"+tmpString+"' )";
				   		db.execSQL( SQL );
				   		db.close();							             	
				   		break;
				    case R.id.btn_Prev:
					   	//PREV
						FixIcon(sp_width, 4.5f, R.id.btn_Prev,R.drawable.btn_prev_pressed);
						FixIcon(sp_width, 4.5f, R.id.btn_Play,R.drawable.btn_pause);
						// Wraps to the last item, so index 0 of a five-item list goes to 4.
						if (PlayIndexID > 0){
							PlayIndexID--;
					    }else{
					    	PlayIndexID =rootArray.count()-1;
						}
						// Starts the service with the new index before the "prev" broadcast if it
						// is not running.
						if (!isMyServiceRunning()) {
							System.out.println("StartService");
							Intent startServiceintent = new Intent(getApplicationContext(), b05PlayService.class);
							startServiceintent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
							startService(startServiceintent);
							regSYNC();
						}							

						ctrlIntent.putExtra("userCTRL", "prev"); //用途 改變狀態
						sendBroadcast(ctrlIntent);		
						boolMusicPlaying = true;						
						boolPlayIsPause = false;
						
						handler.removeCallbacks(changeICON);
						handler.postDelayed(changeICON, 100);
					    PlayAudio(PlayIndexID);
				        break;
				    case R.id.btn_Next:		
					   //NEXT
						FixIcon(sp_width, 4.5f, R.id.btn_Next,R.drawable.btn_next_pressed);
						FixIcon(sp_width, 4.5f, R.id.btn_Play,R.drawable.btn_pause);
						// Wraps to the first item, so index 4 of a five-item list goes to 0.
						if (PlayIndexID < rootArray.count() - 1) {
							PlayIndexID++;
				    	}else{
				    		PlayIndexID = 0;
				    	}
						if (!isMyServiceRunning()) {
							System.out.println("StartService");
							Intent startServiceintent = new Intent(getApplicationContext(), b05PlayService.class);
							startServiceintent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
							startService(startServiceintent);
							regSYNC();
						}							

						ctrlIntent.putExtra("userCTRL", "next"); //用途 改變狀態
						sendBroadcast(ctrlIntent);
						boolMusicPlaying = true;						
						boolPlayIsPause = false;
						
						PlayAudio(PlayIndexID);									
						handler.removeCallbacks(changeICON);
						handler.postDelayed(changeICON, 100);
						break;
			
				   	case R.id.btn_Advr:
				   	NS2ndArray = (NSArray)rootArray.objectAtIndex(PlayIndexID);	   			   			
				   	System.out.println("case R.id.btn_Advr: PItemArray.count():"+NS2ndArray.count());
			   		// A seven-element item opens a menu screen. The title without its prefix and
			   		// the entries at indexes 3 and 4 are first written to the a01toa03_plist file.
			   		// A var_text_hymns of 1 selects c11menu; any other value selects c12menu.
			   		if (NS2ndArray.count() == 7){
				   		try {		   						   			
				   			String xmlfile = getString(R.string.a01toa03_plist);
				   			OutputStream xmlout = openFileOutput(xmlfile, MODE_PRIVATE);
				   			NSArray A03Array = new NSArray(3);
				   			A03Array.setValue(0, (new NSString(NS2ndArray.objectAtIndex(0).toString().substring(4))));
				   			A03Array.setValue(1, new NSString(NS2ndArray.objectAtIndex(3).toString()));
				   			A03Array.setValue(2, new NSString(NS2ndArray.objectAtIndex(4).toString()));						    		
				   			xmlout.write(A03Array.toXMLPropertyList().getBytes());
				   			xmlout.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

				   			Intent intent = new Intent();
				   			if (var_text_hymns == 1){
					   			intent.setClass(b03player.this, c11menu.class);
				   			}else{
					   			intent.setClass(b03player.this, c12menu.class);
				   			}
				   			startActivity(intent);					   			
				   		}else if (NS2ndArray.count() == 3){
				       		Toast.makeText(b03player.this, getString(R.string.str_b03_no_text)
				       			, Toast.LENGTH_SHORT).show();						   			

			   	    	} else if (NS2ndArray.objectAtIndex(3).toString().length()<1  ) {
			   			Toast.makeText(b03player.this, getString(R.string.str_b03_no_text)
				       			, Toast.LENGTH_SHORT).show();
			   	    	} else if (store_extsd_path.equals("0")){
				       		Toast.makeText(b03player.this, getString(R.string.str_b03_no_sdCard)
				       			, Toast.LENGTH_SHORT).show();			   	    		
			   	    	}else{
							// Without a token matching the device key, a toast and the buy dialog
							// appear, and the text screen still opens only when the first number
							// in CHAP_VERS is 1 or 40. For example, "40,1-5" opens it, while "7,2"
							// reaches the break, which leaves the whole switch.
							String mStrKey = DCSTools.getMD5((getLocalMacAddress()+"SHOWTEXT_SALT_PLACEHOLDER").getBytes());
							purchase_info(store_extsd_path);// 如果在本頁購買後讀取isBuyTEXT的值, 重新讀取一次
							String CHAP_NAME= NS2ndArray.objectAtIndex(0).toString().substring(4);
							String CHAP_VERS = NS2ndArray.objectAtIndex(3).toString();
							int  htreadID = Integer.parseInt((CHAP_VERS.split(","))[0]);
							System.out.println("CHAP_VERS  --- "+CHAP_VERS);
							boolean bought = isBuyTEXT.equals(mStrKey) ? true : false;
							
				   			if (!bought){
					       		Toast.makeText(b03player.this, getString(R.string.str_b03_demo), Toast.LENGTH_LONG).show();
					       		buy_ShowText();
					       		//收費前的試看:僅開放第1首與第40首
				   				if( htreadID != 1 &&  htreadID != 40){   
				   					break;
				   				}
				   			} 

				   			// b04ShowText receives the chapter name, the raw CHAP_VERS, the index,
				   			// and the whole item as an XML plist keyed PlayIndexID.
				   			Intent intent2 = new Intent();	
				   			intent2.setClass(b03player.this, b04ShowText.class);
					        NSDictionary DictP = new NSDictionary();
					        DictP.put("PlayIndexID", NS2ndArray);
							Bundle bundle = new Bundle(); // 取得 Bundle 物件                    
				   		    bundle.putString("CHAP_NAME", CHAP_NAME); // 存入參數(索引唯一值頁號, 值)
				   		    bundle.putString("CHAP_VERS", CHAP_VERS); // 存入參數(索引唯一值頁號, 值)
				   		    bundle.putInt("PlayIndexID", PlayIndexID);
				   		    bundle.putString("OutDict", DictP.toXMLPropertyList().toString()); // 存入參數(索引唯一值頁號, 值)
				   		    intent2.putExtras(bundle);
				   		    
							startActivity(intent2);
				        }
				   		break;
			   		case R.id.btn_SPDDEC:
					   	// Outside count mode, this steps the speed index down with a floor of 0
					   	// (0.1); for example, 9 becomes 8 and shows 0.9. It stores both the index
					   	// and its text, then broadcasts "play".
					   	if( !btn_count_var ){
					   		if (int_PLAY_SPEED < 1) {
					   			int_PLAY_SPEED = 0;	
					   		}else{
					   			int_PLAY_SPEED = int_PLAY_SPEED -1 ;
					   		}
					   		str_text_SPEED.setText("Speed: "+array_PLAY_SPEED[int_PLAY_SPEED]);
					   		
					   		String strSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) "+
									"VALUES ( 'int_PLAY_SPEED' ,  '"+Integer.toString(int_PLAY_SPEED)+"' )";
					   		db = DBhelper.getWritableDatabase();
				       		db.execSQL(strSQL);  	
				       		System.out.println("b02SQL: "+ strSQL); 
				       		
					   		strSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) "+
									"VALUES ( 'spinner_PLAY_SPEED_var' ,  '"+array_PLAY_SPEED[int_PLAY_SPEED]+"' )";
					   		db.execSQL(strSQL);
					   		db.close();	
				       		System.out.println("b02SQL: "+ strSQL);   
					 		ctrlIntent.putExtra("userCTRL", "play"); //用途 改變狀態
					 		sendBroadcast(ctrlIntent);
					 		
					   	}else{
					   		// In count mode the count stops at 0 instead of going negative.
					   		if (spinner_SLEEP_var > 0){
					   			spinner_SLEEP_var--;
					   		}

					   		text_count.setText("Count: "+String.valueOf(spinner_SLEEP_var));
					   		db = DBhelper.getWritableDatabase();
					   		String SQL2= " INSERT OR REPLACE INTO FIELDS "+
						 			 "(FIELD_NAME, FIELD_DATA)" +
								 "VALUES ( "+
							"'spinner_SLEEP_var' , "+
							"'" + String.valueOf(spinner_SLEEP_var)+ "' )" ;
							db.execSQL( SQL2 ) ; 
					  		db.close() ;
					 		ctrlIntent.putExtra("userCTRL", "count"); //用途 改變狀態
					 		sendBroadcast(ctrlIntent);
					 		
					   	}
						break;
					case R.id.btn_SPDINC:
						// Steps the speed index up to a ceiling of 19 (2.0), so 18 becomes 19 and
						// 19 stays 19.
						if( !btn_count_var ){
						   	if (int_PLAY_SPEED > 18) {
						   		int_PLAY_SPEED = 19;
						   	}else{
							   	int_PLAY_SPEED = int_PLAY_SPEED + 1 ;
							}
						    str_text_SPEED.setText("Speed: "+array_PLAY_SPEED[int_PLAY_SPEED]);
						   		

						 	String strSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) "+
									"VALUES ( 'int_PLAY_SPEED' ,  '"+Integer.toString(int_PLAY_SPEED)+"' )";
						   	db = DBhelper.getWritableDatabase();
					       	db.execSQL(strSQL);
					       	strSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) "+
									"VALUES ( 'spinner_PLAY_SPEED_var' ,  '"+array_PLAY_SPEED[int_PLAY_SPEED]+"' )";
					   		db.execSQL(strSQL);
					   		db.close();	
					 		ctrlIntent.putExtra("userCTRL", "play"); //用途 改變狀態
					 		sendBroadcast(ctrlIntent);
					 		
						}else{
							// Unlike the speed index, the count has no upper limit here.
							spinner_SLEEP_var++;
							text_count.setText("Count: "+String.valueOf(spinner_SLEEP_var));
							db = DBhelper.getWritableDatabase(); 
							String SQL2= " INSERT OR REPLACE INTO FIELDS "+
						 			 "(FIELD_NAME, FIELD_DATA)" +
								 "VALUES ( "+
							"'spinner_SLEEP_var' , "+
							"'" + String.valueOf(spinner_SLEEP_var)+ "' )" ;
							db.execSQL( SQL2 ) ; 
					  		db.close() ;
					 		ctrlIntent.putExtra("userCTRL", "count"); //用途 改變狀態
					 		sendBroadcast(ctrlIntent);							
						}
						break;					   	
					
			   	    case R.id.btn_Stop:
					   	//STOP
			 			FixIcon(sp_width, 4.5f, R.id.btn_Stop,R.drawable.btn_stop_pressed);
						FixIcon(sp_width, 4.5f, R.id.btn_Play,R.drawable.btn_play);
						
						// Stops the service if it is running and drops the receivers, so no
						// further progress reaches the screen. The flags return to stopped and
						// paused, so the next Play click starts a new session.
						if (isMyServiceRunning()) {
							System.out.println("StopService");
							stopService(new Intent(getApplicationContext(), b05PlayService.class));
						}							
						unregSYNC();
						boolMusicPlaying = false;
						boolPlayIsPause = true;
				        handler.removeCallbacks(changeICON);
						handler.postDelayed(changeICON, 100);
						break;
					case R.id.btn_Play:
						// With no session running, Play starts the service with the current index
						// and broadcasts "play". Otherwise it toggles between "play" and "pause"
						// broadcasts without restarting the service.
						if( !boolMusicPlaying ){		
							FixIcon(sp_width, 4.5f, R.id.btn_Play,R.drawable.btn_play_pressed);
							//PLAY, PAUSE
							System.out.println("StartService");
							Intent startServiceintent = new Intent(getApplicationContext(), b05PlayService.class);
							startServiceintent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
							startService(startServiceintent);
							regSYNC();
							
				    		ctrlIntent.putExtra("userCTRL", "play"); //用途 改變狀態
				    		sendBroadcast(ctrlIntent);
				    		boolMusicPlaying = true;
							boolPlayIsPause = false;
							
							PlayAudio(PlayIndexID);								
							handler.removeCallbacks(changeICON);
							handler.postDelayed(changeICON, 100);
							
						}else{
							if( boolPlayIsPause ){
								FixIcon(sp_width, 4.5f, R.id.btn_Play,R.drawable.btn_pause);
								
								boolPlayIsPause = false;
								ctrlIntent.putExtra("userCTRL", "play"); //用途 改變狀態
								sendBroadcast(ctrlIntent);						
							}else{
								FixIcon(sp_width, 4.5f, R.id.btn_Play,R.drawable.btn_play);	
								boolPlayIsPause = true;
								ctrlIntent.putExtra("userCTRL", "pause"); //用途 改變狀態
								sendBroadcast(ctrlIntent);	
							}
						} //End of if( !boolMusicPlaying ){
					    break;
				}
		}
	};
	
	
    /**
     * An inner class so it can call updateNotification on this activity whenever an
     * ACTION_UPDATE_NOTIFICATION broadcast arrives.
     */
    public class NotificationReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotification();
            System.out.println("b03player NotificationReceiver: ");
        }
    }
}
