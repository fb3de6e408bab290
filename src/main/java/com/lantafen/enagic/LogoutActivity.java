/*
 * Shows which distributor ID is still logged in, taken from the "mdistributorid" extra. Its button
 * sends a logout request for that ID through SuperActivity. When the "logout" reply reaches
 * endApi, it opens MainActivity and closes itself.
 */
package com.lantafen.enagic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by the login screen when the distributor ID is still logged in; logs that ID out and
 * returns to the login screen.
 */
public class LogoutActivity extends SuperActivity implements View.OnClickListener {

	private Button button1;
	/**
	 * Read once in onCreate; the text shown and the ID sent in the request both come from this one
	 * value.
	 */
	String mdistributorid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle(getResources().getString(R.string.page_logout, "ログアウト"));
		setContentView(R.layout.activity_logout);

		mdistributorid = getIntent().getStringExtra("mdistributorid");

		TextView textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setText(getResources().getString(R.string.msg_still_login, mdistributorid));

		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == button1) {
			RequestParams param = new RequestParams();
			param.put("mdistributorid", mdistributorid);
			// sendApi also shows the loading dialog until the request ends.
			super.sendApi(this, "logout/", param);
		}
	}

	@Override
	public void endApi(JSONObject result) throws JSONException, FileNotFoundException {
		String api_func = (String) result.get("api_func");

		if (api_func.equals("logout")) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			// finish() drops this screen from the back stack, so Back from MainActivity does not
			// return to it.
			finish();
		}
	}
}
