/*
 * Walks the audio entries of 67 bundled plist books in order and downloads them to external
 * storage one file at a time. onStartCommand begins at book 0, entry 0. Download_Batch_Next loads
 * a book's plist into rootArray when the book changes, turns one entry into a URL, a file name and
 * a folder, and starts a download_AsyncTask. That task's onPostExecute calls Download_Batch_Next
 * again with the next indices, so each finished download schedules the following one. Partial data
 * is kept under a name ending in .down, resumed with an HTTP Range request, renamed when complete,
 * and reported through broadcasts on one reused Intent.
 */
package org.zenvovio.sigaocan;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.dd.plist.NSArray;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class b02DownService extends Service {

    /**
     * Host name put into each download URL in place of the SERVERIP2 marker.
     */
    private static String AudioServer = "audio-server.example";
	/**
	 * Base folder for saved audio. getConfig replaces it with the store_extsd_path row of FIELDS,
	 * and it keeps "0" when that row is absent or the database is not open.
	 */
	private static String store_extsd_path = "0";
	/**
	 * 9999 never equals a book index 0..66, so the first call always loads a plist. Being static,
	 * it outlives a single service instance, so onCreate sets it back: rootArray is per instance.
	 */
	private static int Bx_pre = 9999;
	
	/**
	 * One Intent with a fixed action is reused for every broadcast, so extras set by an earlier
	 * broadcast stay on it until they are overwritten.
	 */
	Intent bufferIntent;
	
	// service宣告變數
	private NSArray bookArray = new NSArray(67);
    /**
     * Entries of the book last loaded by OneBook; in each entry, index 1 holds the download data
     * and index 2 the volume path. It is null until the first load.
     */
    private NSArray rootArray = null;
    /**
     * Full path of the file the task finished; onPostExecute renames that path plus .down onto it.
     */
    private String download_AsyncTask_str = "0" ;
    /**
     * Folder plus name of the file being fetched, sent as Mp3SaveName with each progress
     * broadcast.
     */
    private String download_AsyncTask_run = "Download" ;
	
    /**
     * Percent done, 0 to 100, sent as StatusValue.
     */
    private int download_status_int = 0;
    /**
     * Latest task started; DownLoadFile cancels it before it starts a retry.
     */
    private download_AsyncTask download_Asy = null ;

    // dbAdapter宣告變數
	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1 ;    
	/**
	 * Built in onCreate; getConfig opens and closes db through it.
	 */
	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;
	
	// Handler 稍後再來執行所設定好的程式     
	private final Handler handler = new Handler();
	
	/**
	 * Runs before onStartCommand, so the storage folder and the 67 plist names are ready when the
	 * first download is planned.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("b02DownService -- onCreate");
		b02DownService.Bx_pre = 9999;

		// 取得helper物件
		  helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		
		  // 取得本機資料庫的相關設定
		  getConfig();
		  
		  // bookArray 儲存每本聖經的 plist檔名
		  for (int i = 1; i < 67 ; i++) {
			  // Books 1 to 66 fill slots 0 to 65; for example, i = 1 gives tra_book_01.plist in
			  // slot 0. Slot 66 is set just below, making 67 books.
			  bookArray.setValue(i-1, new NSString( String.format("tra_book_%02d.plist", i)));
			}
		  // 第 67 個檔案為 taiyou.plist
		  bookArray.setValue(66, new NSString("taiyou.plist"));
	
				
		// 設定 Intent Filter...
		  bufferIntent = new Intent( "org.zenvovio.sigaocan.b02_broadcastbuffer" );
		
		}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start request begins again at book 0, entry 0; the task returns at once for files
		// already on disk, so a restart skips them without fetching.
		System.out.println("b02DownService -- onStartCommand");

		//  套書下載介面，從第 0 本、第 0 筆開始
		Download_Batch_Next(0, 0);

		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; clients can only start the service.
		System.out.println("b02DownService -- onBind");

		return null;
	}	
	// 將指定book開啟。並取得audio information.
	private void OneBook(int Bookcode) {
		// Parses the bundled plist named at Bookcode in bookArray into rootArray. A failure, such
		// as a missing asset, is only printed and leaves rootArray as it was.
		AssetManager amanager = getAssets();	
		String plistName = bookArray.objectAtIndex(Bookcode).toString();					
		
		try 
			{		
			InputStream is = amanager.open(plistName);
			rootArray = (NSArray) PropertyListParser.parse(is);
			is.close();
				}
				 catch (Exception e)  {
					e.printStackTrace();
				 }
		}				
	

	
// 下載連結 service
	public void DownLoadFile(NSArray DownAry) {
		
		// Used by the DownContinue retry. A running task is cancelled first; after cancel(true),
		// AsyncTask calls onCancelled instead of onPostExecute, so the cancelled task does not
		// schedule another file.
		if (download_Asy != null) {
			download_Asy.cancel(true);
			download_Asy = null;
			}
		
        // The array order is URL, file name, folder, next book index, next entry index, as built
        // in Download_Batch_Next.
        String DOWNLOAD_STR	= DownAry.objectAtIndex(0).toString();
        String SAVENAME_STR	= DownAry.objectAtIndex(1).toString();
        String PATH_STR		= DownAry.objectAtIndex(2).toString();
        String indexBX		= DownAry.objectAtIndex(3).toString();
        String indexPx		= DownAry.objectAtIndex(4).toString();

    	download_Asy = new download_AsyncTask();
    	download_Asy.execute(DOWNLOAD_STR,SAVENAME_STR,PATH_STR,indexBX,indexPx);
		
	}	
	
	
	/**
	 * Fetches one file off the main thread. It returns 1 when the file is complete and 0 on an I/O
	 * failure. The two index strings it receives give the position after this file, and
	 * onPostExecute passes them on.
	 */
	class download_AsyncTask extends AsyncTask <String, Boolean, Integer> {
		String indexBX = "";
		String indexPx = "";
		String CACHE_NAME = "";
		RandomAccessFile  outStream = null ;
		
		@Override
		protected Integer doInBackground(String... params) {
			
			String DOWNLOAD_STR	= params[0];
			String SAVENAME_STR	= params[1];
			String PATH_STR		= params[2];
			          indexBX	= params[3];
			          indexPx	= params[4];
			
	    	download_AsyncTask_run = PATH_STR + SAVENAME_STR ;
	    	
	    
	    	
	    	File tempPath = new File( PATH_STR );
	    	// A folder that cannot be made shows up later as an IOException when the temp file is
	    	// opened, which gives result 0.
	    	tempPath.mkdirs();
	    	
	    	File cache = new File( PATH_STR , SAVENAME_STR );
			
	    	CACHE_NAME = cache.toString();
	    	
			// A finished file counts as done without any network access.
			if(cache.exists()) {
				// 若檔案存在，再完成。
				download_AsyncTask_str = cache.toString();				
				return 1;
			}
			
			
	    	long byteCount, fileLength = 0 , start_point  = 0 ;
	    	URL download_URL = null;
	    	HttpURLConnection urlConn = null;
	    	
	    	File tempFile = new File( PATH_STR  , SAVENAME_STR+".down" );
	    	
	    	//  下載中斷
	    	if(tempFile.exists()) {
	    		// Bytes saved by an interrupted run become the resume offset; for example, a
	    		// 40000-byte .down file asks for bytes=40000-.
	    		start_point = tempFile.length();
	    	}						
			
			try {
				download_URL = new URL(DOWNLOAD_STR);
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			try {

				urlConn = (HttpURLConnection) download_URL.openConnection();
				
				urlConn.setRequestProperty("User-Agent", "NetFox");
				
				// Http 續傳設定
				urlConn.setRequestProperty("RANGE","bytes="+start_point+"-");///指定下載的位置 
				
				// 取得  ContentLength...
				byteCount = urlConn.getContentLength();
				
				// 斷點續傳   http 請求設定無效。
				if (byteCount <1){
					// When the ranged request reports no positive length, a second request for the
					// whole file learns the full size. Its connection is closed at once without
					// reading the body.
					HttpURLConnection urlConn02 = (HttpURLConnection) download_URL.openConnection();
					urlConn02.setRequestProperty("User-Agent", "NetFox");
					urlConn02.setRequestProperty("RANGE","bytes=0-");	///重新下載
					fileLength=urlConn02.getContentLength();
					
					urlConn02.disconnect();
					// 暫存檔已是整個檔案才算完成；長度不明 (-1) 時照常下載
					if (fileLength > 0 && start_point >= fileLength) {
						download_AsyncTask_str = CACHE_NAME;
						urlConn.disconnect();
						return 1;
					}
				}
				
				// 伺服器不支援續傳 (回 200 而非 206)，從頭寫起
				if (urlConn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) start_point = 0;
				
				// 檔案總大小（已下載 + 本次下載）
				fileLength = start_point + byteCount;
								
				// From here start_point is 0 unless the server answered 206, so a 200 reply
				// rewrites the temp file from its first byte.
				InputStream inputStream = new BufferedInputStream(urlConn.getInputStream());
				
				//RandomAccessFile類的構造方法設置為： new RandomAccessFile(path, "rw")
				outStream  = new RandomAccessFile( tempFile, "rw");

				//直接到文件上指定位置去寫入
				outStream.seek( start_point );
								
				// 緩衝器
				byte[] data = new byte[1024];
				int len;
				// dDone starts at the resume offset, so the percentage covers the whole file and
				// not only this request.
				long dDone = start_point;

				// Each block of up to 1024 bytes is written at the file pointer and followed by
				// one progress broadcast.
				while ((len = inputStream.read(data)) != -1) {
					outStream.write(data, 0, len);
					
					// 下載狀態值
					dDone = dDone + len;
						// Progress is computed in long, so dDone*100 cannot overflow int on large
						// files. Example: 40000 bytes were already on disk and 60000 remain, so
						// fileLength is 100000; after 10000 more bytes, dDone is 50000 and nDone
						// is 50. A length the server did not send (-1) counts as what is done.
						download_status_int = (int) (dDone*100/Math.max(fileLength, dDone)); // 傳bar 給opener
						sendBufferingBroadcast();    //  更新讀取進度
					}
				inputStream.close();
				outStream.close();
				urlConn.disconnect();

				}
				catch (IOException e) {
					// disconnect 一併關閉連線的輸入串流
					if (urlConn != null)
						urlConn.disconnect();
					try {
		                if (outStream != null)
		                	outStream.close();
		            } catch (IOException ex) {
		                ex.printStackTrace();
		            }
					e.printStackTrace();
					// Result 0 makes onPostExecute retry or move on instead of renaming.
					return 0;
				}

			// The result path is set only here, after the whole body was read, so an interrupted
			// transfer is never renamed into place.
			download_AsyncTask_str = CACHE_NAME;
			
			return 1;
		}
	    

		/**
		 * Runs on the main thread. On success it renames the temp file into place and clears the
		 * retry data. On failure with no network, DownContinue retries the same file after 500 ms
		 * and the chain waits there. On failure while the network is up, the .down file stays and
		 * the chain moves to the next entry.
		 */
		@Override
		protected void onPostExecute(Integer result) {
						
			if ( result == 1 ) {
				System.out.println("DownLoad: "+"OK....");
				// When the task found the finished file already on disk, no .down file exists and
				// renameTo just returns false.
				File ffrom  = new File( download_AsyncTask_str + ".down");
				File fto = new File( download_AsyncTask_str );				
				ffrom.renameTo(fto);
				
				DownInfo_ARY = null ;
	    		}
				else {
					System.out.println("DownLoad: "+"FAIL..");
					// 判斷是否網路存在
					boolean internet = DCSTools.haveInternet((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
					
					// 確認網路根本不存在....
					if (!internet) {
					    handler.postDelayed(DownContinue, 500);
		    			return;
						}
					}
	
			// 單程下載， 取得下一筆下載資訊，後執行連載。
			Download_Batch_Next(Integer.parseInt(indexBX) , Integer.parseInt(indexPx));
		}
	}
	
	
	// 目前的下載資訊，斷線時用來重新下載
	private NSArray  DownInfo_ARY = null;			

    // Handler 稍後再來執行所設定好的程式     
    private Runnable DownContinue = new Runnable() {  
        // Repeats the file last planned by Download_Batch_Next, using the array it stored.
        public void run() {   			

    		b02DownService.this.DownLoadFile(DownInfo_ARY);
        	}	
    	};			
	
// broadcast bar
	private void sendBufferingBroadcast() {
		// buffering 1 marks a download in progress; this value and StatusValue are sent as
		// strings.
		bufferIntent.putExtra("buffering", "1");                                      // 下載中
		bufferIntent.putExtra("StatusValue", String.format("%d", download_status_int)); // buffer值

		// Broadcast Action: The Mp3 Buffering 
		bufferIntent.putExtra("Mp3SaveName", download_AsyncTask_run );
		sendBroadcast(bufferIntent);
		}	

// broadcast close
	private void sendBufferCompleteBroadcast() {
		// Only buffering is reset, so StatusValue and Mp3SaveName from the last progress broadcast
		// still travel on this Intent.
		bufferIntent.putExtra("buffering", "0"); // 停止下載
		sendBroadcast(bufferIntent);
		}	
	
	
	/** * 讀取系統參數檔a02Config */
	public void getConfig() {
		// 取得 store_extsd_path 設定
		  String selectAll = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " +
		    		"( 'store_extsd_path' )";

		  // 取得可寫入的 SQLiteDatabase 物件
		  db = helper.getWritableDatabase();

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
		   int index02 = cursor.getColumnIndex("FIELD_DATA");
		   
		   	// Only one name is queried, so each row sets store_extsd_path; with no row, the old
		   	// value stays.
		   	String nameSTR = cursor.getString(index);
		   	String tempSTR = cursor.getString(index02);

		   // 回傳設定系統參數
		   if 		  (nameSTR.equals("store_extsd_path"))    	store_extsd_path = tempSTR;		

		   }

		  // 關閉 Cursor, 釋放 Cursor 物件所佔的記憶體
		  cursor.close();
		  // 關閉資料庫，釋放 SQLiteDatabase 物件所佔的記憶體
		  db.close();
		}
	
//  下載前總確認。
	private void Download_Batch_Next(int Bxx ,int Pxx) {

		// 至少確認是否有網路
		boolean internet = DCSTools.haveInternet((ConnectivityManager) 
				getSystemService(Context.CONNECTIVITY_SERVICE));
		
		// 確認網路根本不存在....
		if (!internet) {
			// With no network the chain stops here, and the next start command begins again at
			// book 0.
			return;
			}		
		
		// 判斷是否 is OneBook()
			if (b02DownService.Bx_pre != Bxx && Bxx< bookArray.count()){								
				// A plist is parsed only when the book index changes and is in range, so entries
				// of one book reuse rootArray.
				OneBook(Bxx);
				b02DownService.Bx_pre = Bxx ;
					}
					
					
	//------ THE END
			// 判斷是否最後一頁了，結束下載。
			if ( Bxx >= bookArray.count()) {
				
				// 無聲廣播，下載完成....				
				sendBufferCompleteBroadcast();
				// Past the last book, the stop broadcast is sent and no task starts.
				return;
				}
			
			
	//------ 下載站台
				NSArray OneBookAry = (NSArray) rootArray.objectAtIndex(Pxx);
				/* 資料狀態
				isAudio		0
				DATA		1
				VOLPATH		2			*/

				String DATA_TEMP = OneBookAry.objectAtIndex(1).toString();
				// The DATA text loses its first four characters, and the SERVERIP2 marker in the
				// rest becomes AudioServer.
				DATA_TEMP = DATA_TEMP.substring(4);


				String VOLPATH_TEMP = OneBookAry.objectAtIndex(2).toString();
				// Commas in the volume path become folder separators; for example, VOL_4,167K.mid
				// turns into VOL_4/167K.mid.
				VOLPATH_TEMP  = VOLPATH_TEMP.replace(",", "/");
				
				String DOWNURL_GO = DATA_TEMP.replace("SERVERIP2", AudioServer);
				
								
				// 存檔檔名
				// 167K.mid  ;  VOL_4/167K.mid
				String SAVENAME_GO = VOLPATH_TEMP.substring(VOLPATH_TEMP.lastIndexOf(File.separatorChar)+1 
						,VOLPATH_TEMP.length());
				
				// 儲存路徑
				String PATH_GO = store_extsd_path +"/"
						+VOLPATH_TEMP.substring(0 
						,VOLPATH_TEMP.lastIndexOf(File.separatorChar)+1 );

				
				// For VOL_4/167K.mid, the name is 167K.mid and the folder is
				// store_extsd_path/VOL_4/. A path with no separator gives the whole text as the
				// name and store_extsd_path/ as the folder.
				System.out.println("fileSTORE:  " + SAVENAME_GO);
				System.out.println("storePATH:  " + PATH_GO);
				System.out.println("  urlFILE:  " + DOWNURL_GO);
				
				
	//------ 下載廣播 
				if ( (Pxx+1) == rootArray.count()){
					// The indices move to the entry after this one. With 3 entries and Pxx 2, the
					// next call gets book Bxx+1, entry 0; otherwise only Pxx grows by one.
					Pxx = 0 ;		// 第 0 頁
					Bxx = Bxx + 1 ;
					}	else Pxx = Pxx + 1 ;
								
				// 再下載下一個,   indexBX, indexPx 如何取出。
				String indexBX = String.format("%d", Bxx);
				String indexPx = String.format("%d", Pxx);

				// 後面 indexBX, indexPx 傳入記憶。
				DownInfo_ARY = new NSArray(5);
				// The same five values are kept in DownInfo_ARY so DownContinue can repeat this
				// exact file after a network loss; its last two entries already point past it.
				DownInfo_ARY.setValue( 0 , new NSString( DOWNURL_GO ));
				DownInfo_ARY.setValue( 1 , new NSString( SAVENAME_GO ));
				DownInfo_ARY.setValue( 2 , new NSString( PATH_GO ));				
				DownInfo_ARY.setValue( 3 , new NSString( indexBX ));				
				DownInfo_ARY.setValue( 4 , new NSString( indexPx ));	
				
				
				// Cleared so the previous file's path is not renamed again.
				download_AsyncTask_str = "null" ;
		    	
				download_Asy = new download_AsyncTask();
		    	download_Asy.execute(DOWNURL_GO,SAVENAME_GO,PATH_GO,indexBX,indexPx);
					
				return ;
			}	

}
