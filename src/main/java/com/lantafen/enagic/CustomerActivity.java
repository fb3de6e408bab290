/*
 * Screen where a customer's details are entered: name, kana, phone, email, own address, delivery
 * address, sponsor distributor and rank. onCreate fills some fields from the shared SalesInfo and
 * sends two API requests, and endApi handles the replies by filling the rank spinner and building
 * the delivery radio buttons. Radio and spinner listeners keep select_delivery, select_rank and
 * their labels current and show or hide the address tables. onClick validates the visible fields,
 * copies them into SalesInfo and opens CustomerConfirmActivity only if no errors were collected.
 */
package com.lantafen.enagic;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*利用者情報入力画面*/
public class CustomerActivity extends SuperActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	/**
	 * Submit button; onClick tells it apart from other views by reference equality.
	 */
	private Button button1;
	RadioButton radioButton_salekbn1, radioButton_salekbn2;
	RadioGroup radiogroup_salekbn;
	RadioGroup radiogroup_deliverykbn;
	
	EditText inputName,  inputKana,  inputPost,
			  inputAddress1,  inputAddress2,  inputAddress3,
			  inputTel,inputEmail, inputBirth, inputName_2, inputKana_2,inputPost_2,
			  inputAddress1_2,  inputAddress2_2,  inputAddress3_2,
			  inputTel_2, inputDistributorid, inputDistributorname;

    Spinner rank;
	
	/**
	 * select_delivery holds the id of the checked delivery radio, which endApi makes equal to the
	 * server's PlaceTypeValue; select_rank holds the key of the chosen rank. Both stay 0 until a
	 * listener sets them.
	 */
	int select_salekbn, select_delivery,select_rank;
	String delivery_label,rank_label;
	
	String mDateString;
	DatePickerDialog mDatePickerDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle(getResources().getString(R.string.page_customer,"page_customer"));
		SalesInfo salesinfo = super.getSalesInfo();

		setContentView(R.layout.activity_customer);
		
		radiogroup_salekbn = (RadioGroup)findViewById(R.id.salekbn);
		// The default is checked before the listener is attached, so the listener does not run for
		// this initial state and the tables keep their starting visibility.
		radiogroup_salekbn.check(R.id.radioSalekbn2);
		radiogroup_salekbn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				select_salekbn = radioButton.getId();
				RadioButton radio1 =(RadioButton) findViewById(R.id.radioSalekbn1);
				RadioButton radio2 =(RadioButton) findViewById(R.id.radioSalekbn2);
				// Choice 2 shows the own-address table and choice 1 hides it, matching which
				// address fields onClick validates.
				if(radio2.isChecked()==true){
					
					TableLayout table1=(TableLayout) findViewById(R.id.table_myaddress);
					table1.setVisibility(TableLayout.VISIBLE);
				
				}
				if(radio1.isChecked()==true){
					
					TableLayout table1=(TableLayout) findViewById(R.id.table_myaddress);
					table1.setVisibility(TableLayout.GONE);
				
				}
				
				// Uses the last delivery selection. It is compared as text because DELIVERY_OTHER
				// is a string resource: for example, a selected id of 3 becomes "3".
				if( String.valueOf(select_delivery).equals(getResources().getString(R.string.DELIVERY_OTHER))){
				
					TableLayout table1=(TableLayout) findViewById(R.id.table_delyaddress);
					table1.setVisibility(TableLayout.VISIBLE);
				
				}
				else{
					TableLayout table1=(TableLayout) findViewById(R.id.table_delyaddress);
					table1.setVisibility(TableLayout.GONE);
	
				}
				
				
			}
		});

		// Starts hidden and becomes visible only when the delivery group selects the
		// DELIVERY_OTHER value.
		TableLayout table1=(TableLayout) findViewById(R.id.table_delyaddress);
		table1.setVisibility(TableLayout.GONE);
		
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		inputName = (EditText)findViewById(R.id.inputName);
		inputName.setText(salesinfo._cardname);
		inputKana = (EditText)findViewById(R.id.inputKana);
			
		inputTel = (EditText)findViewById(R.id.inputTel);
		
		// Numeric keyboard for the phone number; the postcode below uses the phone class so that
		// symbols such as '-' can be typed.
		inputTel.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputTel.setText(salesinfo._tel);

		inputEmail = (EditText)findViewById(R.id.inputEmail);
		inputEmail.setText(salesinfo._email);

		inputPost = (EditText)findViewById(R.id.inputPost);
		inputPost.setInputType(InputType.TYPE_CLASS_PHONE);
		inputAddress1 = (EditText)findViewById(R.id.inputAddress1);
		
		inputAddress2 = (EditText)findViewById(R.id.inputAddress2);
		inputAddress3 = (EditText)findViewById(R.id.inputAddress3);
		inputName_2 = (EditText)findViewById(R.id.inputName_2);
		inputKana_2 = (EditText)findViewById(R.id.inputKana_2);
		inputPost_2 = (EditText)findViewById(R.id.inputPost_2);
		inputPost_2.setInputType(InputType.TYPE_CLASS_PHONE);
		inputAddress1_2 = (EditText)findViewById(R.id.inputAddress1_2);
		
		inputAddress2_2 = (EditText)findViewById(R.id.inputAddress2_2);
		inputAddress3_2 = (EditText)findViewById(R.id.inputAddress3_2);
		inputTel_2 = (EditText)findViewById(R.id.inputTel_2);
		inputTel_2.setInputType(InputType.TYPE_CLASS_NUMBER);
		
 		inputDistributorid = (EditText)findViewById(R.id.inputDistributorid);
 		inputDistributorid.setText(salesinfo._updistributorid);
 		inputDistributorid.setInputType(InputType.TYPE_CLASS_NUMBER);

 		inputDistributorname = (EditText)findViewById(R.id.inputDistributorname);
 		inputDistributorname.setText(salesinfo._updistributorname);
		
		// The same parameters (seller id, token and country id) are sent with both list requests.
		RequestParams param = new RequestParams();
		param.put("Salerid", salesinfo._updistributorid);
		param.put("token", salesinfo._token);
		param.put("countryid",salesinfo._country.CountryId);
		// The group is looked up before the requests go out, so endApi can add buttons to it
		// whichever reply arrives first.
		radiogroup_deliverykbn = (RadioGroup)findViewById(R.id.radiogroup_deliverykbn);
		// Replies come back through endApi, which tells them apart by their api_func value.
		super.sendApi(this, "getRankList/", param);
		super.sendApi(this, "getInvoicePlaceTypeList/", param);
		
		// Outside Japan the kana rows are hidden, and onClick skips the kana checks under the same
		// condition.
		if(super.getIsJapan() == false){
			TableRow tr1 = (TableRow) findViewById(R.id.tableRow_kana);
			tr1.setVisibility(TableRow.GONE);
			TableRow tr2 = (TableRow) findViewById(R.id.tableRow_kana_2);
			tr2.setVisibility(TableRow.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void endApi(JSONObject result) throws JSONException, FileNotFoundException {
		String api_func = (String)result.get("api_func");
		Intent intent;
		// A logout reply returns to MainActivity with the same slide animation used elsewhere.
		if (api_func.equals("logout")) {
			/*戻るときにはログイン画面に戻す*/
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		if (api_func.equals("getRankList")) {
			JSONArray list = result.getJSONArray("list");
			Spinner spinner = (Spinner) findViewById(R.id.rank_spinner);
			// The adapter displays MyObject.value as the spinner text, while key carries the
			// RankValue that onItemSelected stores.
			KeyValueArrayAdapter<MyObject> adapter = new KeyValueArrayAdapter<MyObject>(this,
					android.R.layout.simple_spinner_item,new Converter<MyObject>() {
				public String toDisplayString(MyObject t) {
					Log.d("TAG","convert to"+t.value);
				    return t.value;
				}
			});
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
			for (int i = 0; i < list.length(); i++) {
				JSONObject jsonObject=list.getJSONObject(i);
				adapter.add(new MyObject(jsonObject.getInt("RankValue"),jsonObject.getString("RankLabel")));
			}
			spinner.setAdapter(adapter);
			// Once the adapter is set, the spinner reports its current item to onItemSelected,
			// which fills select_rank and rank_label.
			spinner.setOnItemSelectedListener(this);
		}
		if (api_func.equals("getInvoicePlaceTypeList")) {
			JSONArray list = result.getJSONArray("list");

			
			int first_value = 0;
			for (int i = 0; i < list.length(); i++) {
				JSONObject jsonObject=list.getJSONObject(i);
				RadioButton radioButton = new RadioButton(this);
				
				// The button id is the server value, so the checked id seen by the listener is the
				// PlaceTypeValue itself: a PlaceTypeValue of 3 yields select_delivery 3.
				radioButton.setId(jsonObject.getInt("PlaceTypeValue"));
	
				if(i == 0) first_value = jsonObject.getInt("PlaceTypeValue");
				radioButton.setText(jsonObject.getString("PlaceTypeLabel"));

				// Inserting at index i keeps the server's order, placing the buttons ahead of any
				// children the layout already holds.
				radiogroup_deliverykbn.addView(radioButton, i);



			}
			// The listener is attached before the check below, so checking the first value runs it
			// and sets select_delivery, delivery_label and the delivery table's visibility.
			radiogroup_deliverykbn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RadioButton radioButton = (RadioButton) findViewById(checkedId);
									
					select_delivery = radioButton.getId();				
					delivery_label = radioButton.getText().toString();
					Log.d("SELECT", " SELECT = "+radioButton.getId());
					if( String.valueOf(select_delivery).equals(getResources().getString(R.string.DELIVERY_OTHER))){
						
						TableLayout table1=(TableLayout) findViewById(R.id.table_delyaddress);
						table1.setVisibility(TableLayout.VISIBLE);
					
					}
					else{
						TableLayout table1=(TableLayout) findViewById(R.id.table_delyaddress);
						table1.setVisibility(TableLayout.GONE);
					}
					
				}
			});
			// With an empty list nothing is checked, select_delivery stays 0 and delivery_label
			// stays null.
			if (list.length() > 0) radiogroup_deliverykbn.check(first_value);
		}
	}
	/*ボタン押下*/
	public void onClick(View v) {
		Log.v("tag",v.toString());
		Log.v("select_delivery",String.valueOf(select_delivery));
		Log.v("select_salekbn",String.valueOf(select_salekbn));
		// Each checkValueStr call adds a message to the list reset by checkStart. The boolean
		// marks a field as required and the two numbers bound its length, for example 5 to 20 for
		// phone numbers.
		if (v == button1) {
			/*エラーメッセージリスト初期化*/
			checkStart();
			/*販売区分取得*/
			RadioButton radio1 =(RadioButton) findViewById(R.id.radioSalekbn1);
			RadioButton radio2 =(RadioButton) findViewById(R.id.radioSalekbn2);

    checkValueStr(inputName, getResources().getString(R.string.label_name,"お名前"), true, 0,50);
			if(super.getIsJapan() == true){
				// Kana characters are checked only if the basic check passed, so one field does
				// not get two messages.
				if (checkValueStr(inputKana, getResources().getString(R.string.label_kana,"お名前カナ"), false, 0,100))
					checkKana(inputKana, getResources().getString(R.string.label_kana,"お名前カナ"));
			}
			/*自宅電話番号*/
			checkValueStr(inputTel, getResources().getString(R.string.label_d_tel,"自宅電話番号"), true,5,20);

			/*メールアドレス有効性チェック*/
						
            if (checkValueStr(inputEmail, getResources().getString(R.string.label_d_email,"メールアドレス"), true, 0,100))
                checkEmail(inputEmail);
			
			// Own-address fields are validated only when choice 2 is checked, which is when their
			// table is visible.
			if(radio2.isChecked()==true){
				
		checkValueStr(inputPost, getResources().getString(R.string.label_d_post,"郵便番号"), true, 0,8);
		checkValueStr(inputAddress1, getResources().getString(R.string.label_d_address1,"住所1"), true, 0,30);
		checkValueStr(inputAddress2, getResources().getString(R.string.label_d_address2,"住所2"), false, 0,30);
		checkValueStr(inputAddress3, getResources().getString(R.string.label_d_address3,"住所3"), false, 0,50);
			}
			
			// Delivery-address fields are validated only for the DELIVERY_OTHER value, using the
			// same string comparison as the listeners.
			if( String.valueOf(select_delivery).equals(getResources().getString(R.string.DELIVERY_OTHER))){
				checkValueStr(inputName_2, getResources().getString(R.string.label_name_2,"配送先宛名"), true, 0,50);
				if(super.getIsJapan() == true){
					if (checkValueStr(inputKana_2, getResources().getString(R.string.label_kana_2,"配送先カナ名"), false, 0,100))
						checkKana(inputKana_2, getResources().getString(R.string.label_kana_2,"配送先カナ名"));
				}
				checkValueStr(inputPost_2, getResources().getString(R.string.label_d_post_2,"配送先郵便番号"), true,0, 8);
				checkValueStr(inputAddress1_2, getResources().getString(R.string.label_d_address1_2,"配送先住所1"), true, 0,30);
				checkValueStr(inputAddress2_2, getResources().getString(R.string.label_d_address2_2,"配送先住所2"), false, 0,30);
				checkValueStr(inputAddress3_2, getResources().getString(R.string.label_d_address3_2,"配送先住所3"), false, 0,50);
				checkValueStr(inputTel_2, getResources().getString(R.string.label_d_tel_2,"配送先電話番号"), true,5,20);
			
			}
			
			/*販売店ID*/
			checkValueStr(inputDistributorid, getResources().getString(R.string.label_distributorid_info,"販売店ID"), true,0,7);
			checkValueStr(inputDistributorname, getResources().getString(R.string.label_d_name,"販売店名"), true, 0,50);
		
			/*入力チェックを通過した場合のみ確認画面へ*/
			if(viewErrorMsg() == true) {
				Intent intent;
				{
					SalesInfo salesinfo = super.getSalesInfo();
					/*販売店情報取得*/
					salesinfo._distributorname = removeBlank(inputName.getText().toString());
					if(super.getIsJapan() == true){
						salesinfo._distributorkana = removeBlank(inputKana.getText().toString());
					}
					// The own address is copied only for choice 2. With choice 1, whatever address
					// fields SalesInfo already had are left as they were.
					if(radio1.isChecked()==true)
							salesinfo._salekbnself = true;
					else{
						salesinfo._salekbnself = false;
						salesinfo._distributorpost= removeBlank(inputPost.getText().toString());
						salesinfo._distributoraddress1 = removeBlank(inputAddress1.getText().toString());
						salesinfo._distributoraddress2 = removeBlank(inputAddress2.getText().toString());
						salesinfo._distributoraddress3 = removeBlank(inputAddress3.getText().toString());
					
					}
					salesinfo._distributorhomephoneno = removeBlank(inputTel.getText().toString());
					salesinfo._distributormail = removeBlank(inputEmail.getText().toString());
					
					/*配送区分取得*/
					salesinfo._deliverykbn = select_delivery;
					salesinfo._deliverykbn_label = delivery_label;
					if( String.valueOf(salesinfo._deliverykbn).equals(getResources().getString(R.string.DELIVERY_OTHER))){
						salesinfo._distributorname_2= removeBlank(inputName_2.getText().toString());
						// The delivery kana is copied regardless of country, while the primary
						// kana is copied only in Japan.
						salesinfo._distributorkana_2 = removeBlank(inputKana_2.getText().toString());
						salesinfo._distributorpost_2 = removeBlank(inputPost_2.getText().toString());
						
						salesinfo._distributoraddress1_2 = removeBlank(inputAddress1_2.getText().toString());
						salesinfo._distributoraddress2_2 = removeBlank(inputAddress2_2.getText().toString());
						salesinfo._distributoraddress3_2 = removeBlank(inputAddress3_2.getText().toString());
						salesinfo._distributorhomephoneno_2 = removeBlank(inputTel_2.getText().toString());
					}
					
					salesinfo._sponser_distributorid = removeBlank(inputDistributorid.getText().toString());
					salesinfo._sponser_distributorname = removeBlank(inputDistributorname.getText().toString());
			
					salesinfo._rank = select_rank;				
					salesinfo._rank_label = rank_label;
					// SalesInfo is written back before the confirmation screen starts, so that
					// screen sees these values.
					super.setSalesInfo(salesinfo);
					intent = new Intent(this, CustomerConfirmActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
            }
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// A touch that reaches the activity hides the soft keyboard, and returning true consumes
		// the event.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The window's own token is used, as getCurrentFocus is null when no view has focus.
		inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		return true;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and does nothing here. Every other key returns false without
        // calling super, so the activity's default key handling is not used.
        if ( (keyCode == KeyEvent.KEYCODE_BACK) ) {
            return true;
        }
        return false;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.main, menu);
	    return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Only the logout item has an action, but true is returned for every item.
    	if(item.getItemId() == R.id.actionbar_logout_button)
    		super.setLogOut(this);
		return true;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	
		 // The value is read from the rank spinner rather than from position, which gives the same
		 // item because this listener is attached only to that spinner.
		 Spinner spinner = (Spinner) findViewById(R.id.rank_spinner);
		 MyObject obj = (MyObject) spinner.getSelectedItem();

		 select_rank = obj.key;
		 rank_label = obj.value;
    }

	   
	/**
	 * Nothing is cleared here, so the previous rank and label stay in place.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {	
	}

}
