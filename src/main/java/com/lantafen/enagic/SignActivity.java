/*
 * The signature screen. The clear button empties the pad. The confirm button checks that something
 * was drawn, saves the strokes into the stored SalesInfo and posts the whole registration from it
 * as "updateSalesInfo/". When that reply reaches endApi, RegistrationEndActivity opens only if the
 * starting intent carried NEXT = "RegistrationEnd". The logout menu item goes through the same
 * endApi.
 */
package com.lantafen.enagic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The new distributor signs; the strokes go into SalesInfo and the registration is posted, then
 * the screen that the NEXT extra names opens.
 */
public class SignActivity extends SuperActivity implements View.OnClickListener {

	private Button button1;
	private Button button2;
	/**
	 * Package-visible and found in onCreate; its stroke text is what gets stored and sent as
	 * "signrecieveinglog".
	 */
	SignView signView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle(getResources().getString(R.string.page_sign, "署名"));
		setContentView(R.layout.activity_sign);

		signView = (SignView) findViewById(R.id.signView);
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == button2) {
			signView.clear();
		} else if (v == button1) {
			// checkStart starts a new message list, so errors from an earlier tap are not shown
			// again.
			checkStart();
			// The pad is empty until a touch-down, or again after clear().
			if (signView.isEmpty()) {
				addErrorMsg(getResources().getString(R.string.error_sign, "署名してください。"));
			}
			// viewErrorMsg shows the dialog and returns false when any message was added, so
			// nothing is saved or sent then.
			if (viewErrorMsg()) {
				// SalesInfo is read fresh from storage, given the strokes and written back whole,
				// so later screens see the signature. Every parameter below comes from this same
				// object.
				SalesInfo info = super.getSalesInfo();
				info._signrecieveinglog = signView.getStrokes();
				super.setSalesInfo(info);

				// The fields that SponsorInfoActivity sends for a registration, with the birth
				// date in the form used when sending and the age warning.
				RequestParams param = new RequestParams();
				param.put("SalesAutokey", String.valueOf(info._salesautokey));
				param.put("Salerid", info._updistributorid);
				param.put("rank", String.valueOf(info._rank));
				param.put("token", info._token);
				param.put("distributorname", info._distributorname);
				param.put("distributorkana", info._distributorkana);
				param.put("distributorbirthday", info._distributorbirthday_send);
				param.put("distributorsex", info._distributorsex);
				param.put("distributorpost", info._distributorpost);
				param.put("distributoraddress1", info._distributoraddress1);
				param.put("distributoraddress2", info._distributoraddress2);
				param.put("distributoraddress3", info._distributoraddress3);
				param.put("distributorhomephoneno", info._distributorhomephoneno);
				param.put("distributormobilephoneno", info._distributormobilephoneno);
				param.put("distributorfaxphoneno", info._distributorfaxphoneno);
				param.put("distributormail", info._distributormail);
				param.put("accountname", info._accountname);
				param.put("accountkana", info._accountkana);
				param.put("accountbankid", info._accountbankid);
				param.put("accountbankbranchid", info._accountbankbranchid);
				param.put("accountitem", Integer.valueOf(info._accountitem));
				param.put("accountnumber", info._accountnumber);
				param.put("socialsecurityno", info._socialsecurityno);
				param.put("passportno", info._passportno);
				param.put("signrecieveinglog", info._signrecieveinglog);
				param.put("warninginfo", String.valueOf(info._warninginfo));
				// sendApi shows the loading dialog first; the reply arrives later through endApi,
				// not here.
				super.sendApi(this, "updateSalesInfo/", param);
			}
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
		// Both conditions must hold: without a NEXT extra of "RegistrationEnd", a saved
		// registration leaves the user on this screen.
		if (api_func.equals("updateSalesInfo") && "RegistrationEnd".equals(getIntent().getStringExtra("NEXT"))) {
			Intent intent = new Intent(this, RegistrationEndActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
}
