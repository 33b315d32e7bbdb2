/*
 * Holds static helpers shared by the screens and services. Settings live as rows of the FIELDS
 * table and are written and read by name through the two database helpers. The caller opens the
 * database and closes it afterwards.
 */
package org.zenvovio.sigaocan;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 共用工具：MD5、網路狀態、通知頻道、FIELDS 設定讀寫。
 */
public class DCSTools {

	/**
	 * Hands the work to B06BuyShowText.getMD5, so both give the same result.
	 */
	public static String getMD5(byte[] source) {
		return B06BuyShowText.getMD5(source);
	}

	public static boolean haveInternet(ConnectivityManager connectivity) {
		// A null manager or no active network both give false.
		NetworkInfo info = (connectivity == null) ? null : connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void createNotificationChannel(Context context, NotificationManager notificationManager) {
		// Notification channels only exist from Android O, so on older versions this does nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		// Callers may pass null and the manager is looked up from the context.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notificationManager.createNotificationChannel(new NotificationChannel("primary_notification_channel",
				context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
	}

	public static void update_database(SQLiteDatabase db, String name, String value) {
		// FIELD_NAME is the primary key, so each name keeps one row and a second write replaces
		// the first.
		db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? , ? )", new Object[]{name, value});
	}

	// 找不到設定時回傳 ""
	public static String read_database(SQLiteDatabase db, String name) {
		String value = "";
		Cursor c = db.rawQuery("SELECT FIELD_DATA FROM FIELDS WHERE FIELD_NAME = ?", new String[]{name});
		// Only the first row is read, and missing names leave the empty default.
		if (c.moveToNext()) {
			value = c.getString(0);
		}
		c.close();
		return value;
	}
}
