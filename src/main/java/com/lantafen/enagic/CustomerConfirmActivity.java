/*
 * Shows a read-only confirmation of the customer registration data held in the shared SalesInfo
 * and, on confirmation, posts it to the server. onCreate fills the views from SalesInfo and shows
 * or hides sections according to the sale kind, the delivery kind and the Japan setting. onClick
 * builds the request from the same SalesInfo, using the same sale-kind and delivery-kind tests, so
 * fields in hidden sections are not sent. endApi then blanks the card data and delivery address
 * fields, writes SalesInfo back and opens the end screen. The SalesInfo object from the superclass
 * is the state all three steps share.
 */
package com.lantafen.enagic;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerConfirmActivity extends SuperActivity implements View.OnClickListener{
	/**
	 * Views for the buyer's own data; they are only filled in onCreate and not read anywhere else
	 * in this class.
	 */
	TextView textName,textKana,textTel,textEmail,textPost,textAddress1,textAddress2,textAddress3;
	/**
	 * The _2 views show the separate delivery address, whose table is visible only for the
	 * other-place delivery kind.
	 */
	TextView textName_2,textKana_2,textTel_2,textPost_2,textAddress1_2,textAddress2_2,textAddress3_2;
	TextView textDeliverykbn;
	TextView textDistributorid;
	TextView textDistributorname;
	TextView textRank;
	TextView textSalekbn;
	/**
	 * button1 submits the registration and button2 goes back; onClick tells them apart by object
	 * identity.
	 */
	private Button button1,button2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle(getResources().getString(R.string.page_customer_confirm,"page_customer_confirm"));
		setContentView(R.layout.activity_customer_confirm);

		button1 = (Button)findViewById(R.id.button1);
		button1.setOnClickListener(this);

		button2 = (Button)findViewById(R.id.button2);
		button2.setOnClickListener(this);

		//personal data
		SalesInfo salesinfo = super.getSalesInfo();

		textSalekbn = (TextView)findViewById(R.id.textSalekbn);
		// For a self purchase the buyer's address table is hidden, and onClick likewise leaves out
		// the address fields, so the screen and the request agree.
		if(salesinfo._salekbnself){
			textSalekbn.setText(getResources().getString(R.string.label_salekbn_self,"自己購入"));
			((TableLayout)findViewById(R.id.table_myaddress)).setVisibility(View.GONE);
		}else{
			textSalekbn.setText(getResources().getString(R.string.label_salekbn_sale,"販売"));
			((TableLayout)findViewById(R.id.table_myaddress)).setVisibility(View.VISIBLE);
		}

		// The delivery kind is turned into text and compared with the DELIVERY_OTHER resource;
		// only on a match is the second address shown, which is the same test onClick uses to
		// decide whether to send the _2 fields.
		if(String.valueOf(salesinfo._deliverykbn).equals(getResources().getString(R.string.DELIVERY_OTHER))){
			((TableLayout)findViewById(R.id.table_delyaddress)).setVisibility(View.VISIBLE);
		}else{
			((TableLayout)findViewById(R.id.table_delyaddress)).setVisibility(View.GONE);
		}

		textName = (TextView)findViewById(R.id.textName);
		textName.setText(salesinfo._distributorname);

		textKana = (TextView)findViewById(R.id.textKana);
		textKana.setText(salesinfo._distributorkana);

		textTel = (TextView)findViewById(R.id.textTel);
		textTel.setText(salesinfo._distributorhomephoneno);

		textEmail = (TextView)findViewById(R.id.textEmail);
		textEmail.setText(salesinfo._distributormail);

		textPost = (TextView)findViewById(R.id.textPost);
		textPost.setText(salesinfo._distributorpost);

		textAddress1 = (TextView)findViewById(R.id.textAddress1);
		textAddress1.setText(salesinfo._distributoraddress1);

		textAddress2 = (TextView)findViewById(R.id.textAddress2);
		textAddress2.setText(salesinfo._distributoraddress2);

		textAddress3 = (TextView)findViewById(R.id.textAddress3);
		textAddress3.setText(salesinfo._distributoraddress3);

		textDeliverykbn = (TextView)findViewById(R.id.textDeliverykbn);
		textDeliverykbn.setText(salesinfo._deliverykbn_label);
		
		//delivery address
		textName_2 = (TextView)findViewById(R.id.textName_2);
		textName_2.setText(salesinfo._distributorname_2);

		textKana_2 = (TextView)findViewById(R.id.textKana_2);
		textKana_2.setText(salesinfo._distributorkana_2);

		textPost_2 = (TextView)findViewById(R.id.textPost_2);
		textPost_2.setText(salesinfo._distributorpost_2);

		textAddress1_2 = (TextView)findViewById(R.id.textAddress1_2);
		textAddress1_2.setText(salesinfo._distributoraddress1_2);

		textAddress2_2 = (TextView)findViewById(R.id.textAddress2_2);
		textAddress2_2.setText(salesinfo._distributoraddress2_2);

		textAddress3_2 = (TextView)findViewById(R.id.textAddress3_2);
		textAddress3_2.setText(salesinfo._distributoraddress3_2);

		textTel_2 = (TextView)findViewById(R.id.textTel_2);
		textTel_2.setText(salesinfo._distributorhomephoneno_2);
		
		textDistributorid= (TextView)findViewById(R.id.textDistributorid);
		// Pads the sponsor id to seven digits, e.g. "123" becomes "0000123", while a longer id
		// such as "12345678" prints in full; a non-numeric or empty id makes parseInt throw
		// NumberFormatException, which is not caught here, so onCreate fails.
		DecimalFormat df = new DecimalFormat("0000000");
		String s = df.format(Integer.parseInt(salesinfo._sponser_distributorid));
		textDistributorid.setText(s);

		textDistributorname= (TextView)findViewById(R.id.textDistributorname);
		textDistributorname.setText(salesinfo._sponser_distributorname);

		textRank= (TextView)findViewById(R.id.textRank);
		textRank.setText(salesinfo._rank_label);
		
		// Outside Japan both kana rows are hidden, but onClick still sends the kana values.
		if(super.getIsJapan() == false){
			((TableRow)findViewById(R.id.tableRow_kana)).setVisibility(View.GONE);
			((TableRow)findViewById(R.id.tableRow_kana_2)).setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		Log.v("tag",v.toString());

		// Values are read again from SalesInfo, not from the TextViews.
		if(v == button1) {

			//顧客登録
			RequestParams param = new RequestParams();
			SalesInfo salesinfo = super.getSalesInfo();
			Log.v("SalesAutoKey=",String.valueOf(salesinfo._salesautokey));
			param.put("SalesAutokey",String.valueOf(salesinfo._salesautokey));
			param.put("Salerid",salesinfo._updistributorid);
			param.put("token",salesinfo._token);

			param.put("customername",salesinfo._distributorname);
			param.put("customernamekana",salesinfo._distributorkana);
			param.put("customerphonenono",salesinfo._distributorhomephoneno);
			param.put("customermail",salesinfo._distributormail);
			// The own-address fields go only for a sale to another person, matching the table that
			// onCreate hides for a self purchase.
			if(salesinfo._salekbnself == false){
				param.put("customerpost",salesinfo._distributorpost);
				param.put("customeraddress1",salesinfo._distributoraddress1);
				param.put("customeraddress2",salesinfo._distributoraddress2);
				param.put("customeraddress3",salesinfo._distributoraddress3);
			}
			
			// placetype is sent in every case; the delivery address fields follow only for
			// DELIVERY_OTHER.
			param.put("placetype",String.valueOf(salesinfo._deliverykbn));
			if(String.valueOf(salesinfo._deliverykbn).equals(getResources().getString(R.string.DELIVERY_OTHER))) {
				param.put("customername_2",salesinfo._distributorname_2);
				param.put("customernamekana_2",salesinfo._distributorkana_2);
				param.put("customerpost_2",salesinfo._distributorpost_2);
				param.put("customeraddress1_2",salesinfo._distributoraddress1_2);
				param.put("customeraddress2_2",salesinfo._distributoraddress2_2);
				param.put("customeraddress3_2",salesinfo._distributoraddress3_2);
				param.put("customerphonenono_2",salesinfo._distributorhomephoneno_2);
			}

			// The sponsor id is sent as the stored string, not in the zero-padded form shown on
			// screen.
			param.put("distributesponsorid",salesinfo._sponser_distributorid);
			param.put("distributesponsorname",salesinfo._sponser_distributorname);
			param.put("rank",String.valueOf(salesinfo._rank));

			// Passes the parameters to the superclass helper under the addCustomerInfo/ path, with
			// this activity as the first argument.
			super.sendApi(this,"addCustomerInfo/",param);
		}else if(v == button2) {
			// Going back closes this screen without changing SalesInfo.
			finish();
		}
	}

    /**
     * The content of result is not used; the card fields and the three delivery address fields are
     * blanked and stored with setSalesInfo, while the delivery name, kana, post and phone keep
     * their values.
     */
    @Override
    public void endApi(JSONObject result) throws JSONException,FileNotFoundException {

		// clear card data and delivery address after registration
		SalesInfo salesinfo = super.getSalesInfo();
		salesinfo._cardname = "";
		salesinfo._cardno = "";
		salesinfo._cvv = "";
		salesinfo._cardTypeLabel = "";
		salesinfo._cardTypeValue = "";
		salesinfo._distributoraddress1_2 = "";
		salesinfo._distributoraddress2_2 = "";
		salesinfo._distributoraddress3_2 = "";
		super.setSalesInfo(salesinfo);

		// Opens the end screen with a slide-left transition; this activity is not finished, so it
		// stays on the back stack.
		Intent intent = new Intent(this, CustomerEndActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

	/**
	 * Uses the shared main menu; returning true makes it shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
