/*
 * Lets the user choose a country and moves on to ItemActivity with that country stored. onCreate
 * resets the locale to English and requests "getCountryInfo/" through the inherited sendApi.
 * endApi handles each reply by its api_func: the country reply is saved into SalesInfo and turned
 * into Country rows by viewCountrys, and a logout reply opens MainActivity. A row tap, or button1
 * (which uses the stored _countryid), saves a selectable country into SalesInfo, switches the
 * locale to its LangEName and starts ItemActivity. The back key asks for confirmation before
 * sending "logout/".
 */
package com.lantafen.enagic;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountrySelectActivity extends SuperActivity implements View.OnClickListener {

	/**
	 * Stays null until the first country reply is parsed, so onClick does nothing before then.
	 */
	ArrayList<Country> countrys;
	AlertDialog mAlertDlg;

	static List<String> items = new ArrayList<String>();
	static ArrayAdapter<String> adapter;

	/**
	 * Name of the country whose id equals SalesInfo._countryid, appended to the action bar title.
	 */
	String mycountry_label = "";

	private Button button1;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// English is set on every create; the chosen country's language replaces it only when a
		// country is picked.
		super.setLocale("en");

		setContentView(R.layout.activity_countryselect);


		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);


		// Sent with no parameters; the reply comes back to endApi with api_func "getCountryInfo",
		// without the trailing slash.
		super.sendApi(this, "getCountryInfo/", null);

		Log.d("MyApp","CountrySelect_create");

	}

	@Override
	protected void onStart() {
		super.onStart();


	}

	@Override
	protected void onResume() {

		Log.d("MyApp", " CountrySelect onResume");

		super.onResume();

	}

	// ========================================================
	public void endApi(JSONObject result) throws JSONException,
			FileNotFoundException {

		Log.d("MyApp","CountrySelect_endApi");

		// Any api_func other than the two tested here is ignored.
		String api_func = (String) result.get("api_func");

		if (api_func.equals("getCountryInfo")) {

			JSONArray list = result.getJSONArray("list");

			SalesInfo salesinfo = super.getSalesInfo();
			// The whole reply is kept as text, and getSalesInfo/setSalesInfo are paired so the
			// change is written back.
			salesinfo._country_result = result.toString();
			super.setSalesInfo(salesinfo);


			viewCountrys(list);

		} else if (api_func.equals("logout")) {


			Intent intent = new Intent(CountrySelectActivity.this,
					MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}

	}

	// ========================================================
	public void viewCountrys(final JSONArray list)
			throws JSONException {

		// A new list on each reply, so a repeated load replaces the rows rather than adding to
		// them.
		countrys = new ArrayList<Country>();

		SalesInfo salesinfo = super.getSalesInfo();

		for (int i = 0; i < list.length(); i++) {
			JSONObject jsonObject = list.getJSONObject(i);


			Country country = new Country();

			country.CountryId = jsonObject.getString("CountryId");

			// mycountry_label is set only when a row matches the stored _countryid; with no match
			// it keeps its earlier value, or "" on first load.
			if (salesinfo._countryid.equals(country.CountryId)) {
				mycountry_label = jsonObject.getString("CountryName");
			}

			country.CountryName = jsonObject.getString("CountryName");

			country.CountryCurrencyName = jsonObject.getString("CountryCurrencyName");
			country.CountryCurrencyAName = jsonObject.getString("CountryCurrencyAName");

			// A symbol that is exactly one backslash is shown as the yen sign; any other symbol is
			// used unchanged.
			if(jsonObject.getString("CountryCurrencySName").equals("\\")) {
				country.CountryCurrencySName = "¥";
			} else {
				country.CountryCurrencySName = jsonObject.getString("CountryCurrencySName");
			}
			country.CountryOrder = jsonObject.getString("CountryOrder");

			// Parsed from the string as a BigDecimal, so "0.08" stays exactly 0.08; a value that
			// is not a number throws NumberFormatException rather than JSONException.
			country.TaxPer = new BigDecimal(jsonObject.getString("TaxPer"));

			country.LangName = jsonObject.getString("LangName");
			country.LangEName = jsonObject.getString("LangEName");

			// Each flag is read with getInt; a missing key throws JSONException and stops the
			// whole list from being shown.
			country.IsUSAorEurope = jsonObject.getInt("IsUSAorEurope");
			country.IsUSA = jsonObject.getInt("IsUSA");
			country.IsJapan = jsonObject.getInt("IsJapan");
			country.IsTax = jsonObject.getInt("IsTax");
			country.IsNoUseTax = jsonObject.getInt("IsNoUseTax");
			country.IsSSN = jsonObject.getInt("IsSSN");
			country.IsPassport = jsonObject.getInt("IsPassport");
			country.IsReConsonance = jsonObject.getInt("IsReConsonance");
			country.IsSelect = jsonObject.getInt("IsSelect");

			country.NumberOfSignificantFigures = jsonObject.getInt("NumberOfSignificantFigures");

			country.CountryServiceId = jsonObject.getString("CountryServiceId");

			country._imageurl = jsonObject.getString("FlagImagePNG");

			countrys.add(country);

			Log.d("look", jsonObject.getString("CountryName"));
		}

		CountryAdapter adapter = new CountryAdapter(this, R.layout.country_row, countrys);
		ListView lv = (ListView) findViewById(R.id.countrylist);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){

				// Rows whose getIsSelect is false ignore the tap without any message.
				Country country = (Country) parent.getItemAtPosition(position);

				if (country.getIsSelect()) {

					SalesInfo salesinfo = CountrySelectActivity.super.getSalesInfo();
					salesinfo._country = country;
					salesinfo._country_select_id = country.CountryId;
					CountrySelectActivity.super.setSalesInfo(salesinfo);

					// The locale changes only after the country has been saved, then ItemActivity
					// opens.
					CountrySelectActivity.super.setLocale(country.LangEName);

					Intent intent = new Intent(CountrySelectActivity.this,
							ItemActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}
		});

		Log.d("MyApp", "CountrySelect_end");

		// アクティビティタイトル
		ActionBar actionbar = this.getActionBar();
		// getString's second argument is a format argument for the resource, not a fallback; with
		// no matching country the title ends in a bare space.
		actionbar.setTitle(getResources().getString(R.string.page_country_select, "国選択") + " " + mycountry_label);

	}

	// ========================================================
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the back key opens the logout dialog; every key, back included, returns false
		// below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);

			String msg = getResources().getString(R.string.msg_logout, "ログアウトします。宜しいですか？");
			alertDlg.setMessage(msg);

			alertDlg.setPositiveButton(getResources().getString(R.string.btn_ok, "OK"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							// The server receives SalesInfo._updistributorid under the name
							// "mdistributorid"; the reply's "logout" branch in endApi opens
							// MainActivity.
							RequestParams param = new RequestParams();
							param.put("mdistributorid",
									CountrySelectActivity.super.getSalesInfo()._updistributorid);
							CountrySelectActivity.super.sendApi(CountrySelectActivity.this, "logout/",
									param);
						}
					});
			alertDlg.setNegativeButton(getResources().getString(R.string.btn_cancel, "キャンセル"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

						}
					});
			// Kept in mAlertDlg; cancel only closes the dialog.
			mAlertDlg = alertDlg.create();
			mAlertDlg.show();

		}

		return false;
	}

	// ========================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Menu Bar に項目を埋め込みます。
		getMenuInflater().inflate(R.menu.main_logout_button, menu);
		return true;
	}

	// ========================================================
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.actionbar_logout_button) {
			// The menu button logs out through setLogOut directly, without the confirmation
			// dialog.
			super.setLogOut(this);
		}
		// Reports every item as handled, logout or not.
		return true;
	}

	@Override
	public void onClick(View v) {

		SalesInfo salesinfo = super.getSalesInfo();

		// Before the country list has loaded, the button does nothing.
		if (countrys != null) {

			// The loop does not stop at a match; each country whose id equals _countryid goes
			// through the same checks as a row tap.
			for (Country country : countrys) {

				Log.d("countryid=", country.CountryId);
				Log.d("salesinfo.countryid=", salesinfo._countryid);

				// 選択されている国IDを見付ける
				if (salesinfo._countryid.equals(country.CountryId)) {
					Log.d("○ countryid=", country.CountryId);

					// 決定権があれば遷移する
					if (country.getIsSelect()) {

						// 選択した言語に変更
						salesinfo._country = country;
						salesinfo._country_select_id = country.CountryId;
						super.setSalesInfo(salesinfo);
						super.setLocale(country.LangEName);

						 Intent intent = new Intent(CountrySelectActivity.this, ItemActivity.class);
						 startActivity(intent);
						 overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			}
		}
	}

}
