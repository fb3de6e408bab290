/*
 * Shows the rank picker and confirm button that finish a sale or application under a sponsor.
 * onCreate asks the getRankList/ endpoint for ranks, using the up-distributor id and token from
 * the shared SalesInfo, and endApi fills the spinner when that reply comes back. Picking an item
 * stores its key in select_rank. The button opens a confirmation dialog whose OK sends
 * updateSalesRank/ in "self" mode, or otherwise updateSalesInfo/ with the full distributor and
 * account fields. Any other endApi reply opens SponsorInfoEndActivity with the same mode.
 */
package com.lantafen.enagic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorInfoActivity extends SuperActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener {
	private Button button1;
	AlertDialog mAlertDlg;
	Spinner rank;
	/**
	 * Key of the last rank picked in the spinner. It stays 0 until onItemSelected runs, so an OK
	 * before the list arrives sends rank "0".
	 */
	int select_rank;
	TextView textDistributorname;
	TextView textSalerid;

	/**
	 * Copied from the "mode" intent extra. The value "self" changes the button's flow, hides the
	 * distributor-name row and picks the endpoint to send.
	 */
	public String mode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sponsorinfo);

		mode = this.getIntent().getStringExtra("mode");

		// Buttonのインスタンスを取得
		button1 = (Button) findViewById(R.id.button1);
		// これを書いてあげないと、クリック時のリスナー処理が動作しない
		button1.setOnClickListener(this);
		button1.setText(getResources().getString(R.string.btn_sale_end,"決済を完了する"));

		if (mode.equals("self")){
		}

		// rank list
		RequestParams param = new RequestParams();
		SalesInfo info = this.getSalesInfo();
		param.put("Salerid", info._updistributorid);
		param.put("token",info._token);
		// The call is asynchronous. Its reply comes back through endApi with api_func
		// "getRankList", and only then is the spinner filled.
		this.sendApi(SponsorInfoActivity.this,"getRankList/",param);

		textSalerid=(TextView)findViewById(R.id.textSalerid);
		textSalerid.setText(info._updistributorid);

		// In self mode the distributor-name row is hidden, so textDistributorname is never looked
		// up and stays null.
		if (mode.equals("self")){
			TableRow tr = (TableRow)findViewById(R.id.tableRow2); //表の行を取得
			   tr.setVisibility(View.GONE);
		}else{
			textDistributorname=(TextView)findViewById(R.id.textDistributorname);
			textDistributorname.setText(info._distributorname);
		}
	}
	@Override
	public void onClick(View v) {
		Log.v("tag", v.toString());
		// Only button1 opens the dialog; clicks from other views are just logged.
		if (v == button1) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String info_msg = "決裁を完了します。宜しいですか？";
			if (mode.equals("self")){
				info_msg = getResources().getString(R.string.msg_shinsei,"申請します。宜しいですか？");
			}
			builder.setMessage(info_msg);
			builder.setPositiveButton(
					"OK",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {

							// The parameters are built when OK is pressed, so they carry the
							// current select_rank and SalesInfo, not the values from when the
							// dialog was built.
							RequestParams param = new RequestParams();
							SalesInfo info = SponsorInfoActivity.this.getSalesInfo();
							Log.v("SalesAutoKey=",String.valueOf(info._salesautokey));
							param.put("SalesAutokey",
							  String.valueOf(info._salesautokey));
							param.put("Salerid",info._updistributorid);
							param.put("rank",String.valueOf(select_rank));
							param.put("token",info._token);
							// Self mode sends only the sale key, seller id, rank and token. The
							// other branch adds the personal, address and bank fields held in
							// SalesInfo.
							if (mode.equals("self")){
								SponsorInfoActivity.this.sendApi(SponsorInfoActivity.this,"updateSalesRank/",param);
							}else{
								// Update Sales Info
								param.put("distributorname", info._distributorname);
								param.put("distributorkana", info._distributorkana);
								param.put("distributorbirthday", info._distributorbirthday);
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
								// Unlike the other fields, accountitem is passed as an Integer
								// rather than a string.
								param.put("accountitem", Integer.valueOf(info._accountitem));
								param.put("accountnumber", info._accountnumber);
								param.put("socialsecurityno", info._socialsecurityno);
								param.put("passportno", info._passportno);
								param.put("signrecieveinglog",info._signrecieveinglog);
								SponsorInfoActivity.this.sendApi(SponsorInfoActivity.this,"updateSalesInfo/",param);
							}
						}
					});
			builder.setNegativeButton(
					"Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
						}
					});
			// The dialog is kept in mAlertDlg; Cancel's listener is empty, so it just closes the
			// dialog.
			mAlertDlg = builder.create();
			mAlertDlg.show();
		}
	}
	@Override
	public void endApi(JSONObject result) throws JSONException,
			FileNotFoundException {
		// rank list
		String api_func = (String) result.get("api_func");
		if (api_func.equals("getRankList")){
			JSONArray list = result.getJSONArray("list");
		    // SpinnerからPickerを表示する
			Spinner s = (Spinner) findViewById(R.id.rank_spinner);
			// The adapter shows each MyObject's value as the spinner text and keeps its key for
			// select_rank.
			KeyValueArrayAdapter<MyObject> adapter = new KeyValueArrayAdapter<MyObject>(this, android.R.layout.simple_spinner_item, new Converter<MyObject>() {
		       @Override
		       public String toDisplayString(MyObject t) {
		         Log.d("TAG", "convert to" + t.value);
		         return t.value;
		       }
	        });
		    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    
		    // Each list entry becomes one item: RankValue goes to key and RankLabel to value, so
		    // {"RankValue":3,"RankLabel":"A"} shows "A" and selects rank 3.
		    for(int i=0;i<list.length();i++){
		    	JSONObject jsonObject = list.getJSONObject(i);
		    	adapter.add(new MyObject(jsonObject.getInt("RankValue"),jsonObject.getString("RankLabel")));
		      }
	
		    s.setAdapter(adapter);
		    // The listener is attached after the adapter. A Spinner reports its initial selection
		    // when laid out, so select_rank then takes the first item's key.
		    s.setOnItemSelectedListener(this);
			return;
		}
		
		// Reached for the update replies, for example updateSalesRank or updateSalesInfo. Passing
		// mode lets the end screen choose its message.
		Intent myintent = new Intent(this, SponsorInfoEndActivity.class);
		myintent.putExtra("mode", mode);
		startActivity(myintent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}
	/**
	 * Logs the key and value of the item the spinner currently holds. It reads the spinner
	 * directly, not the view passed in.
	 */
	public void handle(View v) {
	    // Spinnerから選択されたItemを取得する
	    Spinner s = (Spinner) findViewById(R.id.rank_spinner);
	    MyObject obj = (MyObject) s.getSelectedItem();
	
	    Log.d("TAG", "key[" + obj.key + "] value [" + obj.value + "]");
	    Log.d("TAG", obj.toString());
	 }
	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	      // Inflate the menu; this adds items to the action bar if it is present.
	      getMenuInflater().inflate(R.menu.main, menu);
	      return true;
	      }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Spinner s = (Spinner) findViewById(R.id.rank_spinner);
	    MyObject obj = (MyObject) s.getSelectedItem();
	    // The item is read back from the spinner rather than from position, but both refer to the
	    // same selected entry.
	    select_rank=obj.key;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
