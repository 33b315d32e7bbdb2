/*
 * Replaces the default content with a WebView that loads the address from the str_webpage string
 * resource, keeping the title bar from E01menu.
 */
package org.zenvovio.sigaocan;

import android.os.Bundle;
import android.webkit.WebView;

// 網頁：以 WebView 顯示 str_webpage 的網址
public class d03webpage extends E01menu {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		// Replaces the b01about layout set by E01menu.onCreate.
		setContentView(webView);
		webView.loadUrl(getString(R.string.str_webpage));
	}
}
