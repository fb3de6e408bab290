/*
 * Confirmation screen that shows the pending sale from the shared SalesInfo and, on the button,
 * registers it with the server. onCreate fills the rows and, by settlement code, hides rows and
 * masks the card number and security code with one asterisk per character. onClick picks the
 * price-sale or goods-sale endpoint by sale mode. endApi matches the returned api_func to the
 * endpoint name without its trailing slash, saves insert_id into SalesInfo and opens the next
 * screen. A logout answer goes to MainActivity instead.
 */
package com.lantafen.enagic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends SuperActivity implements OnClickListener {

	private Button button1;

	TextView textPrice;
	TextView payment;
	TextView cardType;
	TextView textTel;
	TextView textEmail;

	TextView textCardNo;
	TextView textExpiration;
	TextView textCardName;

	TextView textCvv;
	/**
	 * Settlement code copied from SalesInfo; "514", "513" and "257" select the layout in onCreate,
	 * and other codes keep every row.
	 */
	String settleseg;
	/**
	 * Read from the intent only for code 514; otherwise it stays 0.
	 */
	int existedHolderName;
	TableRow t3,t4,t5,t6,t_cardType;

	AlertDialog mAlertDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle(getResources().getString(R.string.page_checkout, "page_checkout"));
		setContentView(R.layout.activity_checkout);

		t3 = (TableRow) findViewById(R.id.tableRow3);
		t4 = (TableRow) findViewById(R.id.tableRow4);
		t5 = (TableRow) findViewById(R.id.tableRow5);
		t6 = (TableRow) findViewById(R.id.tableRow6);
		t_cardType = (TableRow) findViewById(R.id.tableRowCardType);

		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);

		SalesInfo salesinfo = super.getSalesInfo();

		Log.v("上位販売店ID", salesinfo._updistributorid);

		settleseg = salesinfo._settleseg;
		// The price view is cast to FontFitTextView, so the layout must use that class for
		// textPrice or the cast throws.
		textPrice = (FontFitTextView) findViewById(R.id.textPrice);
		payment = (TextView) findViewById(R.id.textPayment);
		payment.setText(salesinfo._settlesegLabel);
		payment.setTextSize(12);
		cardType = (TextView) findViewById(R.id.textCardType);
		cardType.setText(salesinfo._cardTypeLabel);

		Country country = salesinfo._country;

		// Shows the currency short name, a space, then the price as formatted by
		// getPriceViewFormat.
		textPrice.setText(country.CountryCurrencySName + " " + super.getPriceViewFormat(salesinfo._salesprice) );

		textTel = (TextView) findViewById(R.id.textTel);
		textTel.setText(salesinfo._tel);

		textEmail = (TextView) findViewById(R.id.textEmail);
		textEmail.setText(salesinfo._email);

		textCardNo = (TextView) findViewById(R.id.textCardno);

		textExpiration = (TextView) findViewById(R.id.textExpiration);
		textExpiration.setText(salesinfo._ex_month + "/" + salesinfo._ex_year);

		textCardName = (TextView) findViewById(R.id.textCardname);
		textCardName.setText(salesinfo._cardname);

		textCvv = (TextView) findViewById(R.id.textCvv);

		// カード名なし払い(eパス)
		if (settleseg.equals("514")) {
			Bundle extras = getIntent().getExtras();
			existedHolderName = extras.getInt("ExistedHolderName");
			// 表示項目を減らす
			if (existedHolderName == 1) {
				t5.setVisibility(View.GONE);
			}
			t3.setVisibility(View.GONE);
			t4.setVisibility(View.GONE);

			textCardName.setText(salesinfo._cardname);

			String showCvv = "";
			// One asterisk per character, so a 4-digit code shows "****" and only its length is
			// visible.
			for (int i = 0; i < salesinfo._cvv.length(); i++) {
				showCvv += "*";
			}
			textCvv.setText(showCvv);
			// クレジットカード払い
		} else if (settleseg.equals("513")) {
			String showCardNo = "";

			// The card number is masked the same way, one asterisk per digit.
			for (int i = 0; i < salesinfo._cardno.length(); i++) {
				showCardNo += "*";
			}
			textCardNo.setText(showCardNo);

			textExpiration.setText(salesinfo._ex_month + "/" + salesinfo._ex_year);

			textCardName.setText(salesinfo._cardname);

			String showCvv = "";
			for (int i = 0; i < salesinfo._cvv.length(); i++) {
				showCvv += "*";
			}
			textCvv.setText(showCvv);

		} else if ( settleseg.equals("257")) {
			// For 257, t3 through t6 and the card type row are all hidden.
			t3.setVisibility(View.GONE);
			t4.setVisibility(View.GONE);
			t5.setVisibility(View.GONE);
			t6.setVisibility(View.GONE);
			t_cardType.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Log.v("tag", v.toString());

		if (v == button1) {

			// 売上登録情報取得
			RequestParams param = new RequestParams();

			// The request is built from SalesInfo as the earlier screens stored it, with numbers
			// sent as text.
			SalesInfo salesinfo = super.getSalesInfo();

			param.put("updistributorid", salesinfo._updistributorid);
			param.put("cellphoneno", salesinfo._cellphoneno);
			param.put("salesprice", String.valueOf(salesinfo._salesprice));
			param.put("tel", salesinfo._tel);
			param.put("email", salesinfo._email);
			param.put("token", salesinfo._token);
			param.put("settleseg", salesinfo._settleseg);
			param.put("cardno", salesinfo._cardno);
			param.put("cardname", salesinfo._cardname);
			param.put("cvv", salesinfo._cvv);
			param.put("token", salesinfo._token);
			param.put("settleseg", salesinfo._settleseg);
			param.put("cardtype", salesinfo._cardTypeValue);
			param.put("btmag", salesinfo._btmag);
			param.put("ex_year", String.valueOf(salesinfo._ex_year));
			param.put("ex_month", String.valueOf(salesinfo._ex_month));
			param.put("countryid", salesinfo._country.CountryId);
			param.put("tax", String.valueOf(salesinfo._tax) );
			Log.v("tax=", String.valueOf(salesinfo._tax));

			// A mode matching SALE_MODE_PRICE adds remarks and posts a price sale; any other mode
			// adds goods id and delivery and posts a goods sale.
			if ( salesinfo._mode.equals(getResources().getString(R.string.SALE_MODE_PRICE)) ) {
				// 価格売上
				param.put("salesremarks", salesinfo._salesremarks);

				super.sendApi(CheckoutActivity.this, "setSalesInfoWithPayment/", param);
			}else{

				// 商品売上
				param.put("goodsid", salesinfo._item.GoodsId);
				param.put("delivery", String.valueOf(salesinfo._delivery));
				super.sendApi(CheckoutActivity.this, "setSalesInfoWithSelectGoods/", param);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.main_logout_button, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
		 case R.id.actionbar_logout_button:
			 super.setLogOut(this);

			 break;
		 }
		 return true;
	  }

	@Override
	public void endApi(JSONObject result) throws JSONException, FileNotFoundException {
		Log.d("MyApp","cardswipe endApi");
		String api_func = (String) result.get("api_func");

		if (api_func.equals("logout")) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}

		// Both sale endpoints answer with insert_id, which is written to _salesautokey and stored
		// back through setSalesInfo before the next screen starts.
		if (api_func.equals("setSalesInfoWithPayment") || api_func.equals("setSalesInfoWithSelectGoods")) {

			int insert_id = result.getInt("insert_id");

			SalesInfo salesinfo = super.getSalesInfo();
			salesinfo._salesautokey = insert_id;
			super.setSalesInfo(salesinfo);

			// Exactly one of the two checks below matches here, so intent is set before
			// startActivity.
			Intent intent = null;

			// 価格売上
			if (api_func.equals("setSalesInfoWithPayment")) {
				intent = new Intent(this, CustomerActivity.class);
			}
			// 商品売上
			if (api_func.equals("setSalesInfoWithSelectGoods")) {

				Item item = salesinfo._item;
				// Goods flagged as a usage fee go on to CountrySelectActivity; other goods, like
				// price sales, go to CustomerActivity.
				if (item.getIsUsageFee()) {
				// 利用料の場合
					intent = new Intent(this, CountrySelectActivity.class);
				} else {
					intent = new Intent(this, CustomerActivity.class);
				}
			}

			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
}
