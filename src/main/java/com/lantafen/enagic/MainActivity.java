/*
 * Runs the login screen: onCreate wires the distributor ID and phone fields and pre-fills the
 * phone number, and onResume enables the login button. A tap validates both fields and sends a
 * "login/" request through sendApi. Replies come back through endApi on success and endApiNG on
 * failure, both dispatching on the api_func or return_code fields. A successful login stores
 * distributor data in the shared SalesInfo. It then either opens the country picker or chains a
 * getCountryInfo request, which fills SalesInfo._country and opens ItemActivity.
 */
package com.lantafen.enagic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SuperActivity
	implements View.OnClickListener, AdapterView.OnItemLongClickListener {
	TextView textVer;

	ArrayList<Country> countrys;

	EditText cellphoneno;
	EditText mdistributorid;

	/**
	 * Copies of the submitted field values, taken when the login request is sent, so the reply
	 * handlers use what was sent rather than anything typed since; mdistributorid_str is handed to
	 * LogoutActivity in endApiNG.
	 */
	String cellphoneno_str;
	String mdistributorid_str;

	private Button button1;

	AlertDialog mAlertDlg;

	Timer mTimer = null;

	Timer mTimer2 = null;

	Handler mHandler = new Handler();

	/**
	 * Stays true until a login reply has been handled in endApi; thredcheck shows the system error
	 * message only while it is still true.
	 */
	boolean thredflg = true;

	int count = 5;
	
	int count2 = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		double a = 0.09;
		
		Log.v("tax",String.valueOf(a));

		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		// Disabled here and enabled again in onResume, so the login button only takes taps once
		// the activity is in the foreground.
		button1.setEnabled(false);

		textVer = (TextView) findViewById(R.id.textVer);
    	String ver = getVersionName(this);
    	textVer.setText("DRPS Ver" + ver);

		mdistributorid = (EditText) findViewById(R.id.mdistributorid);
		mdistributorid.setInputType(InputType.TYPE_CLASS_NUMBER);
		cellphoneno = (EditText) findViewById(R.id.cellphoneno);
		cellphoneno.setInputType(InputType.TYPE_CLASS_NUMBER);

		// Pre-fill the phone number field with the device's own number when available
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null when the number is unknown, so only a non-null value
		// replaces the field text; an empty string still gets written and leaves the field blank.
		String TelNo = tm.getLine1Number();
		Log.v("TELLNUMBER", "[" + TelNo + "]");
        if(TelNo!=null){
        	cellphoneno.setText(TelNo);
        }

	}

	@Override
	protected void onResume() {
		super.onResume();

		button1.setEnabled(true);
	}

	private void initialize() {

	}

	@Override
	public void onClick(View v) {
		Log.d("MyApp", "input=" + mdistributorid.getText().toString());

		checkStart();
		checkValueStr(mdistributorid, 
				getResources().getString(R.string.label_distributorid_info, "販売店ID"), true, 0, 7);
		checkValueStr(cellphoneno,
				getResources().getString(R.string.label_cellphoneno, "電話番号"), true, 5,
				15);

		// 画面チェック
		if (viewErrorMsg()) {
			// 通信
			RequestParams param = new RequestParams();
			param.put("mdistributorid", mdistributorid.getText().toString());
			Log.d("MyApp", "Login SEND =" + mdistributorid.getText().toString());
			param.put("cellphoneno", cellphoneno.getText().toString());
            String ver = getVersionName(this);
			// The version sent is the APL_OS resource string joined to the app's version name with
			// a hyphen; endApiNG answers return code -4 by opening the download page.
			param.put("ver",getResources().getString(R.string.APL_OS) + "-" + ver);
			mdistributorid_str = mdistributorid.getText().toString();
			cellphoneno_str = cellphoneno.getText().toString();
			// The reply arrives later through endApi or endApiNG rather than as a return value
			// here.
			super.sendApi(this, "login/", param);
		}
	}

	public void thredcheck(int count){
		if(thredflg ){
            super.loadErrorMsg(getResources().getString(R.string.error_system_error, "システムエラー"));
		}
	}

	@Override
	public void endApi(JSONObject result) throws JSONException, FileNotFoundException {
		Log.d("MyApp", "response");
		String api_func = (String) result.get("api_func");

		if (api_func.equals("login")) {
			JSONObject m_distributorInfo = (JSONObject) result.get("m_distributorInfo");
			Log.d("MyApp", "m_distributorInfo=" + m_distributorInfo.toString());
			Log.d("MyApp", "MDistributorId="+m_distributorInfo.get("MDistributorId"));

			// Fields are changed on the fetched SalesInfo and then handed back through
			// setSalesInfo, so later screens read the login data from there.
			SalesInfo salesinfo = super.getSalesInfo();
			salesinfo._updistributorid = (String)m_distributorInfo.get("MDistributorId");
			Log.d("MyApp", "Login =" + m_distributorInfo.get("MDistributorId"));
			salesinfo._updistributorname = (String)m_distributorInfo.get("MDistributorName");
			salesinfo._cellphoneno = cellphoneno_str;
			// The reply key is spelled ContryId; the lookup must match it exactly or get throws a
			// JSONException.
			salesinfo._countryid = (String)m_distributorInfo.get("ContryId");
			salesinfo._langename = (String)m_distributorInfo.get("LangEName");
			salesinfo._token = (String)m_distributorInfo.get("Token");
			salesinfo._expire = (String)m_distributorInfo.get("Expire");

			super.setSalesInfo(salesinfo);

			thredflg=false;

			// A null _country_select_id means no country has been chosen yet, so the country
			// picker runs; otherwise the saved choice is refreshed from the server.
			if(salesinfo._country_select_id==null)
			{
				Intent intent = new Intent(this, CountrySelectActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else
			{
				super.sendApi(this, "getCountryInfo/", null);
			}
		}

		if (api_func.equals("getCountryInfo")) {
			JSONArray list = result.getJSONArray("list");

			SalesInfo salesinfo = super.getSalesInfo();
			// The whole reply is kept as text in _country_result before the list is searched.
			salesinfo._country_result = result.toString();

			for (int i = 0; i < list.length(); i++) {
				JSONObject jsonObject = list.getJSONObject(i);

				// _country_select_id is non-null here because this request is only sent from the
				// login branch when it is set. Only the entry whose CountryId equals it becomes a
				// Country; if none matches, no screen is started and the user stays on this
				// screen.
				if(salesinfo._country_select_id.equals(jsonObject.getString("CountryId")))
				{
					Country country = new Country();
					country.CountryId = jsonObject.getString("CountryId");
					country.CountryName = jsonObject.getString("CountryName");
					country.CountryCurrencyName = jsonObject.getString("CountryCurrencyName");
					country.CountryCurrencyAName = jsonObject.getString("CountryCurrencyAName");
					// A backslash currency symbol is shown as the yen sign
					if (jsonObject.getString("CountryCurrencySName")
							.equals("\\")) {
						country.CountryCurrencySName = "\u00a5";
					} else {
						country.CountryCurrencySName = jsonObject.getString("CountryCurrencySName");
					}
					country.CountryOrder = jsonObject.getString("CountryOrder");
					// TaxPer is parsed from its string form into a BigDecimal, so a rate such as
					// "0.08" keeps its exact decimal value for later price sums.
					country.TaxPer = new BigDecimal(jsonObject.getString("TaxPer"));
					country.LangName = jsonObject.getString("LangName");
					country.LangEName = jsonObject.getString("LangEName");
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

					salesinfo._country = country;
					super.setSalesInfo(salesinfo);
					super.setLocale(country.LangEName);

					// The backActivity extra tells ItemActivity that it was opened from this
					// screen; the locale has already been switched to the country's LangEName.
					Intent intent = new Intent(this, ItemActivity.class);
					intent.putExtra("backActivity", "MainActivity");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				Log.d("look",jsonObject.getString("CountryName"));
			}

		}
		 
    }

	@Override
	public void endApiNG(JSONObject result) throws JSONException, FileNotFoundException {
		super.endLoad(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		int return_code = result.getInt("return_code");
		String msg_id = (String) result.get("msg");
        int resid = getResources().getIdentifier(msg_id, "string", getPackageName());
        String msg = msg_id;
        if(resid > 0)
            msg = getResources().getString(resid);
        Log.d("MyApp", "NGMSG="+msg);

        // Return code -2 leads to LogoutActivity with the distributor ID that was sent. -4 opens
        // APL_DOWNLOAD_URL with the version appended, e.g. version 1.2 gives "...?myver=1.2". Any
        // other code only shows the message.
        if (return_code==-2) {
			builder.setMessage(msg);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(MainActivity.this, LogoutActivity.class);
					intent.putExtra("mdistributorid", mdistributorid_str);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
		} else if(return_code==-4) {
			builder.setMessage(msg);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String ver = getVersionName(MainActivity.this);
					Uri uri = Uri.parse(getResources().getString(R.string.APL_DOWNLOAD_URL) + "?myver=" + ver);
        			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			          startActivity(i);
				}			        			
			});
		}else{
			builder.setMessage(msg);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		}
		// show alert
		mAlertDlg = builder.create();
		mAlertDlg.show();
		
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens StartMenuActivity; for every key, including Back, the method returns false
        // and reports the event as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	Intent intent = new Intent(this, StartMenuActivity.class);
    		startActivity(intent);
    		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        return false; 
    }	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

    /**
     * Returns false, leaving long-press events unconsumed.
     */
    public boolean onItemLongClick(final AdapterView<?> parent,final View   view ,final int pos, long id) {

		return false;
    }

}
