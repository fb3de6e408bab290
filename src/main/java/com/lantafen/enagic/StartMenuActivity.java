/*
 * Start menu that clears the country choice in the shared SalesInfo, sends a login request with
 * the app version, and shows a web page with JavaScript enabled. When started by an ACTION_VIEW
 * intent, it forwards to MainActivity or ShopListActivity, depending on words in the URI. A failed
 * login arrives in endApiNG, and return code -4 sends the user to the download page. The back key
 * closes this screen and moves the task to the background.
 */
package com.lantafen.enagic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class StartMenuActivity extends SuperActivity {

	private ListView lv;
	private WebView webView;

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		//Save SalesInfo
		SalesInfo info = this.getSalesInfo();
		// Clearing the country and writing SalesInfo back means later screens start with no
		// country chosen.
		info._country_select_id = null;
		this.setSalesInfo(info);

		//Login API Call
		RequestParams param = new RequestParams();
		param.put("mdistributorid", "0");
		param.put("cellphoneno", "09011112222");
		String ver = SuperActivity.getVersionName(this);
		// Joins the APL_OS string and the version name with a hyphen, so an OS string "X" and
		// version "1.2" give "X-1.2".
		param.put("ver",getResources().getString(R.string.APL_OS)+"-" + ver );
		this.sendApi(StartMenuActivity.this,"login/",param);
		
		setContentView(R.layout.activity_startmenu);
		
		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(getResources().getString(
				R.string.START_MENU_URL));
		webView.getSettings().setJavaScriptEnabled(true);

		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			// indexOf > 0 ignores a match at index 0. The two checks are separate, so a URI
			// containing both words starts both activities.
			if (uri.toString().indexOf("shopping") > 0) {
				Intent myintent = new Intent(this, MainActivity.class);
				startActivity(myintent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
			if (uri.toString().indexOf("list") > 0) {
				Intent myintent = new Intent(this, ShopListActivity.class);
				startActivity(myintent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		}

	}

	@Override
	public void endApiNG(JSONObject result) throws JSONException,
			FileNotFoundException {
		endLoad(this);
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		// msg holds a string-resource name. getIdentifier returns 0 when no resource has that
		// name, and then the raw name is shown instead.
		int return_code = result.getInt("return_code");
		String msg_id = (String) result.get("msg");
		int resid = getResources().getIdentifier(msg_id, "string", getPackageName());
		String msg = msg_id;
		if (resid > 0){
			msg = getResources().getString(resid); 
		}
		Log.d("MyApp", "NGMSG="+msg);
		// Only -4 shows a dialog. Other failure codes just end the loading indicator and log the
		// message.
		if (return_code == -4) {
			//OKでダウンロードページを開いて終了する
			ad.setMessage(msg);
			ad.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							String ver = SuperActivity.getVersionName(StartMenuActivity.this);
							// The download URL gets the installed version appended as the myver
							// query value.
							Uri uri = Uri.parse(getResources().getString(R.string.APL_DOWNLOAD_URL) + "?myver=" + ver);
					    	Intent i = new Intent(Intent.ACTION_VIEW, uri);
					    	startActivity(i);
					    	// Closes the start menu after handing the download page to the viewer.
					    	finish();
							return;
						}
					});
			mAlertDlg = ad.create();
			mAlertDlg.show();

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and moves the task behind others.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			moveTaskToBack(true);
		}
		// Returns false for every key, including back, so no key is reported as consumed.
		return false;
	}

	/** アクティビティが最下部から最前面に来たときに呼ばれる */
	@Override
	public void onResume() {
		super.onResume();
		Log.v("LifeCycle", "onResume");
	}

	/** アクティビティが最下部から最前面に来たときに呼ばれる */
	@Override
	public void onRestart() {
		super.onRestart();
		Log.v("LifeCycle", "onRestart");
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
