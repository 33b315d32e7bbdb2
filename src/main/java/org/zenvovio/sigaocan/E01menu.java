/*
 * Gives activities a custom title bar, back and settings button handlers, and the b01about layout
 * as the default content. Subclasses call super.onCreate first and may set their own layout
 * afterwards, while the title bar stays.
 */
package org.zenvovio.sigaocan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 只有標題列的空白頁面；D04moreapps、b01about、c11menu、d03webpage 沿用此頁。
 */
public class E01menu extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs the concrete subclass name, not E01menu.
		System.out.println(getClass().getSimpleName() + ".java");

		// Must come before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.b01about);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
	}

	public void btn_back(View v) {
		// 按鈕模式返回
		finish();
	}

	/**
	 * Opens the settings screen on top of the current one.
	 */
	public void btn_config(View v) {
		Intent mIntent = new Intent();
		mIntent.setClass(this, b02config.class);
		startActivity(mIntent);
	}
}
