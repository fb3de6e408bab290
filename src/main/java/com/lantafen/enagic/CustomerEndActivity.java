/*
 * Shows the end of customer registration. Its one button reads the stored SalesInfo and picks the
 * next screen from the _salekbnself flag. The logout menu item sends the logout request through
 * SuperActivity, and the reply is handled in endApi.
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
 * Says that the customer is registered. A sale to another person goes on to the distributor
 * registration, a self purchase to the seller's rank application.
 */
public class CustomerEndActivity extends SuperActivity implements View.OnClickListener {

	private Button button1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle(getResources().getString(R.string.page_customer_end, "顧客登録完了"));
		setContentView(R.layout.activity_customer_end);

		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == button1) {
			Intent intent;
			// The flag is read from storage at click time, so a value saved after this screen
			// opened still counts. A default SalesInfo takes the registration branch, as
			// CustomerTest checks.
			if (super.getSalesInfo()._salekbnself) {
				intent = new Intent(this, SponsorInfoActivity.class);
				intent.putExtra("mode", "self");
			} else {
				intent = new Intent(this, RegistrationActivity.class);
			}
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
		// Returns true for every item, so the menu event counts as handled even when it is not the
		// logout item.
		return true;
	}

	@Override
	public void endApi(JSONObject result) throws JSONException, FileNotFoundException {
		// The reply names its request in "api_func"; only "logout" is acted on here, by opening
		// MainActivity.
		String api_func = (String) result.get("api_func");

		if (api_func.equals("logout")) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
}
