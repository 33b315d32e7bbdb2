/*
 * Plays a list of audio tracks read from a property-list array in app storage, as a started and
 * bound Android service, and can save each track to a local folder before playing it.
 * onStartCommand loads settings from a SQLite key-value table through getConfig and calls
 * PlayAudio. PlayAudio picks the source for the track: an existing local file, the remote link, or
 * a background download whose onPostExecute calls PlayAudio_Next to set the data source and
 * prepare. onPrepared either starts playback or, in batch mode, first downloads every entry
 * through Download_Batch_Next. While a track plays, a 300 ms handler loop refreshes the
 * notification, broadcasts the position and rereads settings. UI broadcasts drive seeking, play,
 * pause, prev/next and the sleep counter, and onCompletion picks the next track by play mode until
 * the sleep counter reaches 1.
 */
package org.zenvovio.sigaocan;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dd.plist.NSArray;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The service is the player's completion, prepared, buffering and seek-complete listener, set in
 * onCreate, so those callbacks drive the track sequence.
 */
public class b05PlayService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,MediaPlayer.OnBufferingUpdateListener ,MediaPlayer.OnSeekCompleteListener {
    private static final String TAG = "b05PlayService";
    private MediaPlayer mediaPlayer = null;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;

    public String PlayTITLE = "";

    /**
     * Sleep setting as a number of tracks, last read from the config table; the "count" command
     * copies it into spinner_SLEEP_run.
     */
    private int spinner_SLEEP_var = 0 ;
    private int spinner_SLEEP_run = 0 ;		// 0=解除，sleep 模式中，表示剩餘: 幾首
    private int int_PLAY_SPEED = 8 ;

    /**
     * Speed factor passed to setPlaybackParams when the API level allows it; 1 is normal speed.
     */
    private float spinner_PLAY_SPEED_var = 1 ;

    /**
     * Read from the config table and compared with Build.VERSION_CODES.M in playMedia and
     * sendMediaPosition, while the "play" command checks the device's own Build.VERSION.SDK_INT.
     */
    public static int SDK_INT = 0;

    /**
     * Index into rootArray of the current track; play_Prev and play_Next wrap it at both ends.
     */
    private int PlayIndexID = 0;

    /**
     * Position in milliseconds, either the last one broadcast to the UI or one requested by a
     * seek; playMedia and the "play" command seek here before starting.
     */
    private int mediaPosition;

    /**
     * Shown in the notification title without its first four characters, so a value shorter than
     * four characters throws in getNotificationBuilder.
     */
    private static String PlayTitleSTR = "null";
    private static String AudioServer = "media.example";

    /**
     * "1" turns on saving the current track (saveToSDCard) or the whole list (saveToSDCard_bat);
     * store_extsd_path "0" means no download folder, and tracks are then streamed from their
     * links.
     */
    private static String saveToSDCard = "0";
    private static String saveToSDCard_bat = "0";
    private static String store_extsd_path = "0";
    /**
     * Title of the current track: the first element of its rootArray entry without its first four
     * characters.
     */
    private static String thisSUBJECT = "null";

    private static final int NOTIFICATION_ID = 1;

    /**
     * Loop segment in milliseconds; when conf_mark_play is 1 and conf_mark_endx is above 0,
     * sendMediaPosition jumps back to conf_mark_stat once playback passes conf_mark_endx. None of
     * the three are written in this class.
     */
    public static int conf_mark_stat = 0 ;
    public static int conf_mark_endx = 0 ;

    public static int conf_mark_play = 0;   //按了play with mark function

    /**
     * bufferIntent reports download and buffer state in its "buffering" extra (0 complete, 1
     * progress, 2 reset, 3 failure); seekIntent reports position. Each intent is reused, so extras
     * put earlier stay on later broadcasts.
     */
    Intent bufferIntent;
    Intent seekIntent;
    String sntSeekPos;

    /**
     * Created while the service is constructed, which happens on the main thread, so every
     * runnable posted here runs there.
     */
    private final Handler handler = new Handler();

    /**
     * Set only when a ringing or off-hook call paused playback, so the idle state resumes only
     * those pauses.
     */
    private boolean isPausedInCall = false;

    private static final int dbVERSION = 1;
    private static final String dbDBNAME = "b02config.db";

    /**
     * Play mode from the config table: 0 moves to the next track, 1 repeats the current one, and
     * any other value stops at the end of a track. Each rootArray entry holds a title with a
     * four-character prefix, a "URL_"-prefixed link containing the SERVERIP2 placeholder, and a
     * relative file path that uses commas as separators.
     */
    private static int intPlayMode;
    public static NSArray rootArray;

    private DCSTools dts;
    private SQLiteDatabase db = null;
    private DBOpenHelper DBhelper = null;
    private NotificationManager notificationManager;

    /**
     * Data source for PlayAudio_Next: a local path or a remote link. It is "null" while a download
     * is pending, and doInBackground then sets it to the finished file.
     */
    private String download_AsyncTask_str = "0";
    /**
     * Folder plus file name of the file being downloaded, sent to the UI as Mp3SaveName.
     */
    private String download_AsyncTask_run = "Download";
    private String strAudioLink = "0";
    /**
     * Download percent of the current track; PlayAudio resets it to 0 and Check_Buffering reads
     * it.
     */
    private int download_status_int = 0;
    /**
     * Next rootArray index for Download_Batch_Next.
     */
    private int download_batch_int = 0;
    private download_AsyncTask download_Asy = null;
    /**
     * Arguments of the current download (link, file name, folder, batch flag), kept so
     * DownContinue can retry with the same values.
     */
    private NSArray DownInfo_ARY = null;

    /**
     * Returned by onBind; bound clients call getService to reach this instance directly.
     */
    public class MyBinder extends Binder {
        b05PlayService getService() {
            return b05PlayService.this;
        }
    }

    public MyBinder binder = new MyBinder();

    @Override
    public void onCreate() {
        bufferIntent = new Intent("org.zenvovio.sigaocan.broadcastbuffer");
        seekIntent = new Intent("org.zenvovio.sigaocan.seekprogress");

        DBhelper = new DBOpenHelper(b05PlayService.this, dbDBNAME, null, dbVERSION);

        // One player is created here and reused for every track; PlayAudio resets it before
        // setting each new data source.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);

        mediaPlayer.reset();

        try {
            // The track list comes from a file in the app's private storage named by a string
            // resource. If parsing fails, the exception is only printed and rootArray keeps its
            // previous static value, which is null on first load.
            rootArray = (NSArray) PropertyListParser.parse(openFileInput(getString(R.string.a01toa02_plist)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // seekbar broadcasts go to updateSeekPos, and control broadcasts go to
        // UserControlReceiver.
        registerReceiver(broadcastReceiver, new IntentFilter("org.zenvovio.sigaocan.sendseekbar"));

        registerReceiver(UserControlReceiver, new IntentFilter("org.zenvovio.sigaocan.controlevent"));

        Log.i(TAG, "b05PlayService-->onCreate");
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Releasing the player ends all of its callbacks; the call listener and the pending
        // handler runnables are removed next.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        cancelNotification();
        handler.removeCallbacks(sendUpdatesToUI);
        // 下載的重試與下載中的工作一併停止
        handler.removeCallbacks(DownContinue);
        if (download_Asy != null) {
            download_Asy.cancel(true);
        }
        // Both receivers are registered once, in onCreate.
        unregisterReceiver(UserControlReceiver);
        unregisterReceiver(broadcastReceiver);
        // Broadcasts state 2 as the service ends.
        resetButtonPlayStopBroadcast();

        Log.i(TAG, "b05PlayService-->onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "b05PlayService-->onStart");
        super.onStart(intent, startId);
    }

    /**
     * Reads all settings from the FIELDS key-value table, opening and closing the database on each
     * call. It runs for each track and every 300 ms from sendUpdatesToUI, so a changed setting
     * takes effect while a track plays. A non-numeric value for a numeric key throws
     * NumberFormatException out of this method.
     */
    public void getConfig() {
        db = DBhelper.getWritableDatabase();
        // 創建 database 後取得相關參數.
        //----------------------------------------------------------------------------------------------
        if (!db.isOpen()) {
            System.out.println("讀取失敗，getConfig");
            return;
        }
        String STR_SELECT = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'PlayTitleSTR' , 'MediaServer' , 'playMode' , 'isPausedInCall' , 'saveToSDCard' , 'saveToSDCard_bat' , 'store_extsd_path' , 'spinner_SLEEP_var'   , 'int_PLAY_SPEED', 'spinner_PLAY_SPEED_var', 'SDK_INT' )";
        Cursor csrDATA = db.rawQuery(STR_SELECT, null);

        while (csrDATA.moveToNext()) {
            int ix1 = csrDATA.getColumnIndex("FIELD_NAME");
            int ix2 = csrDATA.getColumnIndex("FIELD_DATA");
            String VAR = csrDATA.getString(ix1);
            String DAT = csrDATA.getString(ix2);
            if (VAR.equals("PlayTitleSTR")) {
                PlayTitleSTR = DAT;
            }
            if (VAR.equals("MediaServer")) {
                AudioServer = "media.example";
            }
            if (VAR.equals("store_extsd_path")) {
                store_extsd_path = DAT;
            }
            if (VAR.equals("spinner_PLAY_SPEED_var")) {
                spinner_PLAY_SPEED_var = Float.parseFloat(DAT);
            }

            if (VAR.equals("spinner_SLEEP_var")) {
                spinner_SLEEP_var = Integer.parseInt(DAT);
                // Keeps the running sleep count within 0..spinner_SLEEP_var each time the setting
                // is reread. With a setting of 5, a count of 7 becomes 5, a count of 3 stays 3 and
                // a count of 0 (off) stays off. A setting of 0 sets the count to 0, which means off.
                if (spinner_SLEEP_run > spinner_SLEEP_var) {
                    spinner_SLEEP_run = spinner_SLEEP_var;
                }
            }
            if (VAR.equals("int_PLAY_SPEED")) {
                int_PLAY_SPEED = Integer.parseInt(DAT);
            }
            if (VAR.equals("SDK_INT")) {
                SDK_INT = Integer.parseInt(DAT);
            }
            if (VAR.equals("saveToSDCard")) {
                saveToSDCard = DAT;
            }
            if (VAR.equals("saveToSDCard_bat")) {
                saveToSDCard_bat = DAT;
            }
            // Looping stays off so each track ends in onCompletion, which picks the next track by
            // play mode.
            if (VAR.equals("playMode")) {
                intPlayMode = Integer.parseInt(DAT);
                mediaPlayer.setLooping(false);
            }
        }
        csrDATA.close();
        db.close();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

    // Any exception while registering the call listener is swallowed, so playback still starts
    // without call handling.
    try {
        Log.v(TAG, "Starting telephony");
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        Log.v(TAG, "Starting listener");
        // 每次 start 都換新的 listener，先取消上一個
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Log.v(TAG, "Starting CallStateChange");
                // A ringing or off-hook call pauses playback. The idle state resumes only if the
                // pause came from a call.
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (mediaPlayer != null) {
                            pauseMedia();
                            isPausedInCall = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (mediaPlayer != null) {
                            if (isPausedInCall) {
                                isPausedInCall = false;
                                playMedia();
                            }
                        }
                        break;
                }
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    } catch ( Exception e) {};

        getConfig();

        initNotification();

        // 讀取在 service 中的事件, service <--> activity
        // 系統重新啟動 (sticky) 時 intent 為 null，沿用原來的 PlayIndexID
        if (intent != null) {
            // The index arrives as a string extra. A missing or non-numeric extra throws out of
            // onStartCommand.
            PlayIndexID = Integer.parseInt( intent.getExtras().getString("PlayIndexID") );
            System.out.println("220 PlayIndexID " + intent.getExtras().getString("PlayIndexID") );
        }
        // A start command that arrives while a track plays only updates PlayIndexID; the playing
        // track goes on.
        if (!mediaPlayer.isPlaying()) {
            try {
                PlayAudio( PlayIndexID );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, "b05PlayService-->onStartCommand");
        DCSTools.createNotificationChannel(b05PlayService.this, notificationManager);

        return super.onStartCommand(intent, flags, 0);
    }

    /**
     * The requested position is always stored. The player seeks only while it plays, and a paused
     * player picks up the stored position on the next "play" command. The UI updates are stopped
     * before the seek and restarted after it.
     */
    public void updateSeekPos(Intent intent) {
        int seekPos = intent.getIntExtra("seekpos", 0);
        System.out.println("updateSeekPos seekpos: " + String.format("%d", seekPos));
        mediaPosition = seekPos;
        if (mediaPlayer.isPlaying()) {
            handler.removeCallbacks(sendUpdatesToUI);
            mediaPlayer.seekTo(seekPos);
            setupHandler();
        }
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSeekPos(intent);
        }
    };

    /**
     * Chooses where the track comes from and ends either in PlayAudio_Next, which prepares the
     * player, or in a download whose completion calls PlayAudio_Next. An index outside rootArray
     * throws from objectAtIndex.
     */
    private void PlayAudio(final int Ax) throws Exception {
        System.out.println("PlayAudio(final int Ax)");

        download_status_int = 0;
        // 上一首的下載重試不再進行
        handler.removeCallbacks( DownContinue );
        // Watchdog. If no download progress has been reported 10 s after a track starts, the UI
        // gets a failure broadcast. It is armed only when a network is available, and it is
        // re-posted for each track so only one is ever pending. PlayAudio_Next disarms it: a
        // track that plays waits for no download.
        if( DCSTools.haveInternet( (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE) ) ){
            handler.removeCallbacks( Check_Buffering );
            handler.postDelayed( Check_Buffering , 10000);
        }

        getConfig();
        PlayIndexID = Ax;
        NSArray plistDATA = (NSArray) rootArray.objectAtIndex( Ax );

        String strURL = plistDATA.objectAtIndex(1).toString();
        // Commas in the stored path become separators, so "x,y,z.mp3" becomes "x/y/z.mp3".
        String strFILE = plistDATA.objectAtIndex(2).toString().replace(",", "/");

        String strAudioLink = strURL.subSequence("URL_".length(), strURL.length()).toString().replace( "SERVERIP2" , AudioServer );

        System.out.println("211," + strAudioLink  );

        // The last three characters of the link only decide which log line is printed.
        String fileCHK = strAudioLink.subSequence( (strAudioLink.length()-3) , strAudioLink.length()).toString();


        if( !fileCHK.equals("mp3") ) {
            System.out.println("Yes MP4");
        } else {
            System.out.println("Yes MP3");
        }

        System.out.println(" SDK_INT " + " " + SDK_INT );

        System.out.println("---- IsMp3 ---- :" + fileCHK + ":");


        thisSUBJECT = plistDATA.objectAtIndex(0).toString();
        thisSUBJECT = thisSUBJECT.substring(4);

        initNotification();   						// 主程式 notification 更新

        if (mediaPlayer.isPlaying()) {      // 先停止現在的 mediaPlayer 的動作.
            mediaPlayer.stop();
        }
        // reset returns the player to its idle state, which setDataSource needs, whatever state
        // the last track left it in.
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // 先讀取 RAW FILE
        File filePATH = new File(store_extsd_path, strFILE);
        // Order of choice: an existing local file; the remote link when no folder is configured; a
        // download when a save flag is "1" and the folder exists; otherwise the remote link.
        if (filePATH.exists()) {
            download_AsyncTask_str = filePATH.toString();
            PlayAudio_Next();
        } else {
            //判斷 download folder 是否存在
            if (store_extsd_path.equals("0")) {
                System.out.println("store_extsd_path.equals(\"0\")");
                download_AsyncTask_str = strAudioLink;
                PlayAudio_Next();
            } else {
                try {
                    if (saveToSDCard.equals("1") || saveToSDCard_bat.equals("1")) {
                        // Splits the path at its last separator, so "x/y/z.mp3" gives fileSTORE
                        // "z.mp3" and storePATH store_extsd_path + "/x/y/".
                        String fileSTORE = strFILE.substring(strFILE.lastIndexOf(File.separatorChar) + 1, strFILE.length());
                        String storePATH = store_extsd_path + "/" + strFILE.substring(0, strFILE.lastIndexOf(File.separatorChar) + 1);

                        System.out.println("fileSTORE:  " + fileSTORE);
                        System.out.println("storePATH:  " + storePATH);
                        System.out.println("  urlFILE:  " + strAudioLink);

                        File dirPATH = new File(store_extsd_path);
                        if (dirPATH.isDirectory()) {
                            // "null" marks that the data source is still waiting for the download
                            // to finish.
                            download_AsyncTask_str = "null";
                            DownInfo_ARY = new NSArray(4);
                            DownInfo_ARY.setValue(0, new NSString(strAudioLink));
                            DownInfo_ARY.setValue(1, new NSString(fileSTORE));
                            DownInfo_ARY.setValue(2, new NSString(storePATH));
                            DownInfo_ARY.setValue(3, new NSString("0"));
                            // A download still running for an earlier start command is cancelled,
                            // so only this one plays or goes on with the batch.
                            if( download_Asy != null ){
                                download_Asy.cancel(true);
                            }
                            download_Asy = new download_AsyncTask();
                            // Batch flag "0" makes onPostExecute play this track instead of moving
                            // on to the next list entry.
                            download_Asy.execute(strAudioLink, fileSTORE, storePATH, "0");
                        } else {
                            download_AsyncTask_str = strAudioLink;
                            PlayAudio_Next();
                        }
                    }else{
                        download_AsyncTask_str = strAudioLink;
                        PlayAudio_Next();
                    }
                } catch (IllegalArgumentException e) {
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    /**
     * Sets the data source and prepares synchronously; onPrepared then starts or defers playback.
     * Any failure while setting or preparing sends the failure broadcast (state 3) instead of
     * playing.
     */
    private void PlayAudio_Next() {/*** 開始 play audio ***/

        // 不再等下載，停止下載進度的檢查
        handler.removeCallbacks( Check_Buffering );

        // Also covers the call from onPostExecute, where the task has already finished and cancel
        // has no effect; the field is cleared either way.
        if( download_Asy != null ){
            download_Asy.cancel(true);
            download_Asy = null;
        }

        try {
            if( download_AsyncTask_str.equals("null") ) {
                mediaPlayer.setDataSource(strAudioLink);
                System.out.println("01 -- mediaPlayer.setDataSource: " + strAudioLink);
            }else{
                mediaPlayer.setDataSource(download_AsyncTask_str);
                System.out.println("02 -- mediaPlayer.setDataSource: " +  download_AsyncTask_str );
            }
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            System.out.println("03 -- mediaPlayer.prepare");
            sendPlayFailBroadcast();
            e.printStackTrace();
        } catch (IllegalStateException e) {
            System.out.println("04 -- mediaPlayer.prepare");
            sendPlayFailBroadcast();
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("05 -- mediaPlayer.prepare");
            sendPlayFailBroadcast();
            e.printStackTrace();
        }
    }

    /**
     * Removing before posting keeps a single update loop however often this is called.
     */
    private void setupHandler() {
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 300); // 0.3 seconds
    }

    /**
     * Reports failure only if the current track has had no download progress since PlayAudio reset
     * the percent to 0.
     */
    private Runnable Check_Buffering = new Runnable() {
        @Override
        public void run() {
            if( download_status_int == 0 ){
                sendPlayFailBroadcast();
            }
        }
    };

    /**
     * Reposts itself every 300 ms until stopMedia or onDestroy removes it. It keeps running while
     * paused, but sendMediaPosition broadcasts only while the player plays.
     */
    private final Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            initNotification();   				// 主程式 notification 更新
            sendMediaPosition();
            getConfig();
            handler.postDelayed(this, 300); // 0.3 seconds
        }
    };

    private void sendMediaPosition() {
        if (mediaPlayer.isPlaying()) {
            mediaPosition = mediaPlayer.getCurrentPosition();

            // With marks 10000 and 20000, a position of 20300 seeks back to 10000, holds the
            // player paused for one second on this thread, reapplies the speed and starts again.
            if (conf_mark_play==1 && conf_mark_endx>0 ){
                if ( mediaPosition > conf_mark_endx ){
                    mediaPlayer.seekTo( conf_mark_stat );
                    mediaPlayer.pause();
                    mediaPosition = conf_mark_stat;
                     
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                            e.printStackTrace();
                    }

                    if (SDK_INT >= Build.VERSION_CODES.M) {
                        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(spinner_PLAY_SPEED_var));
                    }
                    mediaPlayer.start();
                }
            }

            // Values are sent as strings; mediamax is the track duration in milliseconds.
            seekIntent.putExtra("counter", String.valueOf(mediaPosition));
            seekIntent.putExtra("mediamax", String.valueOf(mediaPlayer.getDuration()));
            seekIntent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
            seekIntent.putExtra("PlayTITLE", PlayTITLE);

            sendBroadcast(seekIntent);
        }
    }

    /**
     * Handles commands in the "userCTRL" extra. A broadcast without it throws a
     * NullPointerException.
     */
    private final BroadcastReceiver UserControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String userCTRL = intent.getStringExtra("userCTRL");

            Log.i(TAG, intent.getStringExtra("userCTRL"));
            if (userCTRL.equals("prev")) {
                System.out.println("if (userCTRL.equals('prev')):171");
                try {
                    play_Prev();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Resumes from the stored position and rereads the speed from the database each time;
            // an empty stored value means speed 1.
            if (userCTRL.equals("play")) {
                mediaPlayer.seekTo(mediaPosition);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		            db = DBhelper.getWritableDatabase();
		            String strPlay_Speed = DCSTools.read_database(db, "spinner_PLAY_SPEED_var");

		            if (!strPlay_Speed.equals("")) {
		                spinner_PLAY_SPEED_var = Float.parseFloat(strPlay_Speed);
		            } else {
		                spinner_PLAY_SPEED_var = 1;
		            }
		            db.close();
                    
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(spinner_PLAY_SPEED_var));
                }
                mediaPlayer.start();
            }
            if (userCTRL.equals("pause")) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
            // Arms the sleep counter with the stored setting; onCompletion counts it down, and a
            // non-numeric stored value throws here.
            if (userCTRL.equals("count")) {
          		db = DBhelper.getWritableDatabase();
            	String strSleepCount = DCSTools.read_database(db, "spinner_SLEEP_var");
            	db.close();
              
		        spinner_SLEEP_var = Integer.parseInt(strSleepCount);
		        spinner_SLEEP_run = spinner_SLEEP_var;
            }
            if (userCTRL.equals("count_rst")) {
                spinner_SLEEP_run = 0;
            }

            if (userCTRL.equals("stop")) { }

            if (userCTRL.equals("next")) {
                try {
                    play_Next();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /****
     * Method for the Media Controller
     ***/
    @Override
    public void onCompletion(MediaPlayer _mediaPlayer) {
        // Mode 1 steps the index back before play_Next steps it forward, so the same track plays
        // again; at index 0 the index becomes -1 and play_Next turns it back into 0. The sleep
        // counter counts down to 1 and playback stops there: a count of 3 set during track A plays
        // A, B and C. A count of 0 never reaches 1, so playback never stops this way.
        if (intPlayMode == 1 && spinner_SLEEP_run != 1) {   // loop forever
            if (spinner_SLEEP_run > 0) {
                spinner_SLEEP_run--;
            }
            PlayIndexID--;
            try {
                play_Next();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (intPlayMode == 0 && spinner_SLEEP_run != 1) {   // play next
            if (spinner_SLEEP_run > 0) {
                spinner_SLEEP_run--;
            }
            try {
                play_Next();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // stopSelf ends the started state; clients still bound keep the service alive.
        stopMedia();
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer _mediaPlayer) {
        // Batch mode downloads the whole list first once a track is prepared, when there is a
        // folder to store it in. Playback starts only after Download_Batch_Next runs past the last
        // entry.
        if( saveToSDCard_bat.equals("1") && !store_extsd_path.equals("0") && new File( store_extsd_path ).isDirectory() ){
            download_batch_int = 0;
            Download_Batch_Next();
        }else{
            sendBufferCompleteBroadcast();
            mediaPosition = 0;
            playMedia();        // 這是一開始第0秒才呼叫一開始就播放
        }
    }

    /**
     * Does nothing if the player is already playing. Otherwise it seeks to mediaPosition, applies
     * the speed and starts the 300 ms update loop.
     */
    private void playMedia() {
        Log.v(TAG, "Play Media"+mediaPosition);
        if (!mediaPlayer.isPlaying()) {

            mediaPlayer.seekTo(mediaPosition);
            if (SDK_INT >= Build.VERSION_CODES.M) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(spinner_PLAY_SPEED_var));
            }
            mediaPlayer.start();   
            setupHandler();    
        }
    }

    public void pauseMedia() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Any seek that finishes while the player is not playing starts playback from mediaPosition
     * and shows a short toast.
     */
    @Override
    public void onSeekComplete(MediaPlayer _mediaPlayer) {
        if (!mediaPlayer.isPlaying()) {
            playMedia();
            Toast.makeText(this, "SeekComplete", Toast.LENGTH_SHORT).show();
        }
    }

    public void onBufferingUpdate(MediaPlayer _mediaPlayer, int percent) {

    }

    /**
     * Progress broadcast (state 1) with the download percent and the name of the file being saved.
     */
    private void sendBufferingBroadcast() {
        bufferIntent.putExtra("buffering", "1");
        bufferIntent.putExtra("StatusValue" , String.format("%d", download_status_int ) );
        bufferIntent.putExtra("Mp3SaveName" , download_AsyncTask_run );
        sendBroadcast(bufferIntent);
    }

    /**
     * Failure broadcast (state 3) with percent 0, sent by the watchdog or when preparing fails.
     */
    private void sendPlayFailBroadcast() {
        bufferIntent.putExtra("buffering", "3");
        bufferIntent.putExtra("StatusValue" , "0" );
        bufferIntent.putExtra("Mp3SaveName" , download_AsyncTask_run );

        sendBroadcast(bufferIntent);
    }

    private void sendBufferCompleteBroadcast() {
        bufferIntent.putExtra("buffering", "0");
        sendBroadcast(bufferIntent);
    }

    private void resetButtonPlayStopBroadcast() {
        bufferIntent.putExtra("buffering", "2");
        sendBroadcast(bufferIntent);
    }

    /**
     * Wraps from the first track to the last one, then loads that track through PlayAudio.
     */
    private void play_Prev() throws Exception {
        if (PlayIndexID > 0) {
            PlayIndexID--;
        } else {
            PlayIndexID = rootArray.count()-1;
        }
        PlayAudio(PlayIndexID);
    }

    /**
     * Wraps from the last track to the first: with five entries, index 4 goes to 0.
     */
    private void play_Next() throws Exception {
        if (PlayIndexID < rootArray.count()-1) {
            PlayIndexID++;
        } else {
            PlayIndexID = 0;
        }
        System.out.println( "---- play_Next () " +  String.valueOf(PlayIndexID) );
        PlayAudio(PlayIndexID);
    }

    /**
     * Runs after a track has completed, so the player is already at its end. It only clears the
     * position, the UI updates and the sleep count.
     */
    private void stopMedia() {
        mediaPosition = 0;
        handler.removeCallbacks(sendUpdatesToUI); // 離開時須停止更新 notification
        spinner_SLEEP_run = 0;
    }

    /**
     * Posting with the same ID replaces the existing notification, so the 300 ms loop updates one
     * notification in place.
     */
    private void initNotification() {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, getNotificationBuilder().build());
    }

    /**
     * The sleep suffix appears only while the counter is above 0. PlayTITLE is set here too, so
     * the title in the seek broadcast follows each refresh. The minutes-and-seconds stamp changes
     * the text on every refresh.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        String spinner_SLEEP_RUN_str = "";
        if( spinner_SLEEP_run > 0 ){
            spinner_SLEEP_RUN_str = "  睡眠（ " + String.valueOf(spinner_SLEEP_run) + "）";
        }

        String applicationName = getString(R.string.app_name) + " - " + PlayTitleSTR.substring(4)  +  spinner_SLEEP_RUN_str;

        String THIS_SUBJECT2 = thisSUBJECT  +  spinner_SLEEP_RUN_str;

        this.PlayTITLE =   thisSUBJECT + spinner_SLEEP_RUN_str;

        Intent activity_intent = new Intent(this, b03player.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, activity_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        SimpleDateFormat dateFormat = new SimpleDateFormat("mmss", Locale.getDefault());
        String date = dateFormat.format(new Date());

        return new NotificationCompat.Builder(this, "primary_notification_channel")
                .setContentTitle(applicationName)
                .setContentText( THIS_SUBJECT2  +   "  " + date)
                .setSmallIcon(R.drawable.ic_launcher_background)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    private void cancelNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    // 下載檔案: 參數為 URL , 檔名 , 存放 Folder PATH , batch 旗標
    class download_AsyncTask extends AsyncTask<String, Boolean, Integer> {
        String CACHE_NAME = "";
        String batchDOWN ;
        RandomAccessFile outStream = null;

        @Override
        protected Integer doInBackground(String... url) {
            String Audio_URL = url[0];
            String fileSaveName = url[1];
            String storePath = url[2];
            batchDOWN = url[3];
            HttpURLConnection conn = null;
            InputStream input = null;

            long countSize = 0;
            download_AsyncTask_run = storePath+fileSaveName;

            File dirPATH = new File( storePath  );
            dirPATH.mkdirs(); // ※ 請注意權限.
            File filePATH = new File( storePath , fileSaveName );
            CACHE_NAME = filePATH.toString();

            // A file already saved under its final name counts as done without touching the
            // network.
            if ( filePATH.exists()) {
                download_AsyncTask_str = filePATH.toString();
                return 1;
            }

            // A partial download lives under the same name with ".down" added, and its length is
            // the offset to resume from.
            File fileDOWN = new File( storePath , fileSaveName + ".down" );
            if (fileDOWN.exists()) {
                countSize = fileDOWN.length();
            }

            try {
                URL url_conn = new URL(Audio_URL);
                conn = (HttpURLConnection) url_conn.openConnection();
                // The first connection only reads the total size, which is -1 when the server
                // sends none; a second connection does the download.
                long fileSize = conn.getContentLength();
                conn.disconnect();
                conn = (HttpURLConnection) url_conn.openConnection();
                conn.setReadTimeout(5 * 1000);
                conn.setRequestProperty ("User-Agent", "NetFox");
                String accept_range = String.format("bytes=%d-", countSize);

                // Asks for the rest of the file: with 4096 bytes already saved the header is
                // "bytes=4096-".
                conn.setRequestProperty ("RANGE", accept_range );

                input = new BufferedInputStream(conn.getInputStream());
                // 伺服器不支援續傳 (回 200 而非 206)，從頭寫起
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) countSize = 0;
                // Output stream
                outStream = new RandomAccessFile(fileDOWN, "rw");
                outStream.seek(countSize); // ※ important
                byte data[] = new byte[1024];

                long total = countSize; // countSize == 0  OR partial size
                int count;
                // A cancelled task (another track chosen, or the service ended) stops here; its .down stays to resume.
                while ((count = input.read(data)) != -1 && !isCancelled()) {
                    outStream.write(data, 0, count);
                    total += count;
                    // Percent of the whole file: 512000 of 1024000 bytes gives 50. A size the server
                    // did not send (-1) or 0 counts as what is done. Any value above 0 also
                    // satisfies the Check_Buffering watchdog.
                    download_status_int = (int) (total*100/Math.max(fileSize, total)) ;

                    sendBufferingBroadcast();
                }
                input.close();
                outStream.close();
                conn.disconnect();
            } catch (IOException e) {
                // disconnect 一併關閉連線的輸入串流
                if( conn != null ){ conn.disconnect();}
                try {
                    if( outStream != null ){ outStream.close();}
                } catch (IOException f) {
                    f.printStackTrace();
                }
                e.printStackTrace();
                return 0;
            }
            // Set from the worker thread before onPostExecute runs on the main thread, which
            // renames the file and plays it.
            download_AsyncTask_str = CACHE_NAME ;
            return 1;
        }


        //  當doIn...執行完畢後，將會呼叫onPostEx...執行資訊回報，可操作UI
        @Override
        protected void onPostExecute(Integer result) {

            if( result == 1 ) { //如果檔案下載完成了

                System.out.println( "DownLoad: OK...." );
                // Moving the ".down" file to its final name lets later PlayAudio calls find it as
                // an existing local file.
                File pathFilePartial = new File( download_AsyncTask_str +".down" );
                pathFilePartial.renameTo(new File( download_AsyncTask_str  ));
                DownInfo_ARY = null ;
                if ( batchDOWN.equals("1") ){
                    Download_Batch_Next();
                }else{
                    PlayAudio_Next();
                }
            } else
                {
                System.out.println( "DownLoad: FAIL.." );
                // Retries the same download every 500 ms until one succeeds (or another track is
                // chosen, or the service ends), resuming from the partial file each time.
                handler.postDelayed( DownContinue , 500);

            }
        }
    }

    /**
     * Retries with the arguments saved in DownInfo_ARY, so the retry also keeps the batch flag.
     */
    private Runnable DownContinue = new Runnable() {
        public void run() {
            DownLoadFile(DownInfo_ARY);
        }
    };

    /**
     * Expects the four values in DownInfo_ARY order: link, file name, folder and batch flag "0" or
     * "1". Any running download is cancelled first, so only one task writes at a time.
     */
    public void DownLoadFile(NSArray plistCFG){
        if( download_Asy != null ){
            download_Asy.cancel(true);
            download_Asy = null;
        }
        String Audio_URL = plistCFG.objectAtIndex(0).toString();
        String fileSaveName = plistCFG.objectAtIndex(1).toString();
        String storePath = plistCFG.objectAtIndex(2).toString();
        String batchDOWN = plistCFG.objectAtIndex(3).toString();  // 0 不做 batch 1 移動到下一首
        download_Asy = new download_AsyncTask();
        download_Asy.execute( Audio_URL , fileSaveName , storePath , batchDOWN );
    }

    /**
     * Downloads rootArray entries one at a time in index order; each success comes back here
     * through onPostExecute with batch flag "1". With three entries, indices 0, 1 and 2 are
     * downloaded, and at 3 the buffer-complete broadcast goes out and playback starts. Entries
     * already saved finish at once.
     */
    private void Download_Batch_Next() {

        if( download_batch_int >= rootArray.count() ){
            sendBufferCompleteBroadcast();
            playMedia();
            return;
        }

        NSArray plistDATA = (NSArray) rootArray.objectAtIndex( download_batch_int );
        String strURL = plistDATA.objectAtIndex(1).toString();

        String strLink = strURL.substring("URL_".length());
        String strFILE = plistDATA.objectAtIndex(2).toString().replace(",", "/");
        String strAudioLink = strLink.replace( "SERVERIP2" , AudioServer );

        String fileSTORE = strFILE.substring(strFILE.lastIndexOf(File.separatorChar) + 1, strFILE.length());
        String storePATH = store_extsd_path + "/" + strFILE.substring(0, strFILE.lastIndexOf(File.separatorChar) + 1);

        System.out.println("fileSTORE:  " + fileSTORE);
        System.out.println("storePATH:  " + storePATH);
        System.out.println("  urlFILE:  " + strAudioLink);

        File dirPATH = new File( store_extsd_path );
        if (dirPATH.isDirectory()) {   // save mp3 to local storage
            download_AsyncTask_str = "null";

             DownInfo_ARY = new NSArray(4);
             DownInfo_ARY.setValue(0, new NSString(strAudioLink));
             DownInfo_ARY.setValue(1, new NSString(fileSTORE));
             DownInfo_ARY.setValue(2, new NSString(storePATH));
             DownInfo_ARY.setValue(3, new NSString("1"));
             download_Asy = new download_AsyncTask();
             download_Asy.execute( strAudioLink , fileSTORE , storePATH , "1" );
        }else{
            download_AsyncTask_str = strAudioLink ;
            PlayAudio_Next();
        }
        // The index moves on right after the task starts, so the next call from onPostExecute
        // takes the following entry.
        download_batch_int++;
    }
}
