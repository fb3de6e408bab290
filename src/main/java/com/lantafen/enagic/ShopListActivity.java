/*
 * Loads the shop list address from string resources into a WebView with JavaScript switched on.
 */
package com.lantafen.enagic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the shop list page, as StartMenuActivity shows the start page.
 */
public class ShopListActivity extends SuperActivity {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle(getResources().getString(R.string.page_shop_list, "店舗一覧"));
		setContentView(R.layout.activity_shoplist);

		webView = (WebView) findViewById(R.id.webview);
		// The URL comes from resources, so it can differ per resource configuration without code
		// changes.
		webView.loadUrl(getResources().getString(R.string.SHOP_LIST_URL));
		webView.getSettings().setJavaScriptEnabled(true);
	}
}
