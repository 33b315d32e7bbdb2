/*
 * Defines the schema of every database opened by name in this app: a FIELDS table of name/value
 * settings and a BOOKMARK table. The same helper is used for both b02config.db and user_note.db.
 * On first creation it seeds the SDK_INT and store_extsd_path settings through
 * DCSTools.update_database.
 */
package org.zenvovio.sigaocan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

/**
 * 設定資料庫：FIELDS 存放 名稱／值 設定，BOOKMARK 存放書籤。
 * name 可為檔名 (b02config.db) 或絕對路徑 (user_note.db)。
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Kept so that onCreate can ask for the app's files folder.
	 */
	private final Context context;

	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes it harmless to run this again from onUpgrade.
		db.execSQL("CREATE TABLE IF NOT EXISTS FIELDS (FIELD_NAME TEXT PRIMARY KEY, FIELD_DATA TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS BOOKMARK (WEB_ADDR TEXT PRIMARY KEY, FIELD_DATA1 TEXT, FIELD_DATA2 TEXT, FIELD_DATA3 TEXT, FIELD_DATA4 TEXT)");
		// 播放頁與播放服務依 SDK_INT 決定是否可調整語速
		DCSTools.update_database(db, "SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
		// 儲存空間預設為 App 的 files 資料夾 (同 b03player)，b02config 可改為 "0" (不使用)
		DCSTools.update_database(db, "store_extsd_path", context.getFilesDir().getPath());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Because the seeding uses INSERT OR REPLACE, an upgrade resets SDK_INT and
		// store_extsd_path to their defaults.
		onCreate(db);
	}
}
