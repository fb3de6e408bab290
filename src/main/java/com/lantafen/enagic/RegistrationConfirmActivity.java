/*
 * Shows the registration values stored in SalesInfo by the entry screen, read-only, and lets the
 * user go on to signing or leave. onCreate copies each SalesInfo field into its TextView. It hides
 * the kana, SSN and passport rows using the same country flags the entry screen uses. button1
 * starts SignActivity with NEXT set to "RegistrationEnd", and button2 finishes this screen. Logout
 * follows the same menu and endApi path as the entry screen.
 */
package com.lantafen.enagic;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationConfirmActivity extends SuperActivity implements View.OnClickListener {

	private Button button1;
	private Button button2;
	TextView textTel;
	TextView textMobile;
	TextView textAname;
	TextView textAkana;
	TextView textBankid;
	TextView textBankbranchid;
	TextView textAnumber;
	
	TextView textBirth;
	TextView textAitem;
	TextView textSsn;

	TextView textPno;
	TextView textFax;
	TextView textEmail;
	TextView textSex;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle(getResources().getString(R.string.page_registration_confirm,"page_registration_confirm"));
		
		
		setContentView(R.layout.activity_registration_confirm);
		
		//ボタン取得
		button1 = (Button)findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 = (Button)findViewById(R.id.button2);
		button2.setOnClickListener(this);
	
		//今までの情報取得
		final SalesInfo salesinfo = super.getSalesInfo();
		textBirth = (TextView)findViewById(R.id.textBirth);
		// The birthday shown is the field text saved by the entry screen, so it is month-first in
		// the English locale and "yyyy/MM/dd" otherwise.
		textBirth.setText(salesinfo._distributorbirthday);
		//電話番号
		textTel = (TextView)findViewById(R.id.textTel);
		textTel.setText(salesinfo._distributorhomephoneno);
		//携帯番号
		textMobile = (TextView)findViewById(R.id.textMobile);
		textMobile.setText(salesinfo._distributormobilephoneno);
		//口座名義人名
		textAname = (TextView)findViewById(R.id.textAname);
		textAname.setText(salesinfo._accountname);
		//口座名義人名カナ
		textAkana = (TextView)findViewById(R.id.textAkana);
		textAkana.setText(salesinfo._accountkana);
		
		//銀行名
		textBankid = (TextView)findViewById(R.id.textBankid);
		textBankid.setText(salesinfo._accountbankid);
		//支店名ID
		textBankbranchid = (TextView)findViewById(R.id.textBankbranchid);
		textBankbranchid.setText(salesinfo._accountbankbranchid);
		textAitem = (TextView)findViewById(R.id.textAitem);
		// The account type is shown by its label, while the numeric key stays in
		// SalesInfo._accountitem.
		textAitem.setText(salesinfo._accountitem_label);
		textAnumber = (TextView)findViewById(R.id.textAnumber);
		textAnumber.setText(salesinfo._accountnumber);
		textSsn = (TextView)findViewById(R.id.textSsn);
		textSsn.setText(salesinfo._socialsecurityno);

		textPno = (TextView)findViewById(R.id.textPno);
		textPno.setText(salesinfo._passportno);

		if (!super.getIsJapan()){
			//口座名義人名カナの行削除
			TableRow tr1 = (TableRow)findViewById(R.id.tableRow_akana);
			tr1.setVisibility(View.GONE);
		}

		if (!super.getIsSSN()){
			//ssnの行削除
			TableRow tr1 = (TableRow)findViewById(R.id.tableRow_ssn);
			tr1.setVisibility(View.GONE);
		}
		
		if (!super.getIsPassport()){
			//パスポートの行削除
			TableRow tr2 = (TableRow)findViewById(R.id.tableRow_pno);
			tr2.setVisibility(View.GONE);
		}

	}
	
	@Override
	public void onClick(View v) {
		Log.v("tag",v.toString());
		if (v== button1){
			Intent intent = new Intent(this, SignActivity.class);
			// Only the "NEXT" extra travels in the intent; the registration data stays in
			// SalesInfo.
			intent.putExtra("NEXT", "RegistrationEnd");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			
		} else if ( v == button2){
			// Finishing leaves SalesInfo untouched; only a new submit on the entry screen
			// overwrites its values.
			finish();
			return;
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// アクションバーにボタンを登録
		getMenuInflater().inflate(R.menu.main_logout_button, menu);
	
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.actionbar_logout_button)
			super.setLogOut(this);
	
		return true;
	}

	@Override
	public void endApi(JSONObject result) throws JSONException,
			FileNotFoundException {
		//レスポンスが正しい場合の処理 解析
		String api_func = (String)result.get("api_func");
	
		
		if (api_func.equals("logout")){
			//ログアウト
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
}
