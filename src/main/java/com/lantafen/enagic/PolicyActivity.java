/*
 * Shows the policy layout, and its button opens InputActivity. The logout menu item sends the
 * logout request through SuperActivity, and a "logout" reply in endApi opens MainActivity. This
 * screen does not finish itself on either path, so it stays in the back stack.
 */
package com.lantafen.enagic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the policy for a country with IsReConsonance; agreeing opens the payment screen.
 */
public class PolicyActivity extends SuperActivity implements View.OnClickListener {

	private Button button1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle(getResources().getString(R.string.page_policy, "規約"));
		setContentView(R.layout.activity_policy);

		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == button1) {
			// No agreement flag is stored; tapping the button is all it takes, and the stored
			// SalesInfo is left unchanged.
			Intent intent = new Intent(this, InputActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_logout_button, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.actionbar_logout_button) {
			super.setLogOut(this);
		}
		// true is returned for every menu item, logout or not.
		return true;
	}

	@Override
	public void endApi(JSONObject result) throws JSONException, FileNotFoundException {
		String api_func = (String) result.get("api_func");

		if (api_func.equals("logout")) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
}
