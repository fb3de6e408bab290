/*
 * Collects a registrant's birth date, phone numbers, bank account details and, depending on
 * country flags, an SSN or passport number, then passes them on to the confirmation screen.
 * onCreate binds the fields, hides rows the current country does not use and requests the list of
 * account types. endApi fills the spinner from that response, and onItemSelected keeps the chosen
 * key and label. The birth-date field opens a date picker that stores the date in two formats and
 * sets an age warning. onClick validates every field, and only when viewErrorMsg returns true
 * writes the values into the shared SalesInfo and starts RegistrationConfirmActivity.
 */
package com.lantafen.enagic;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends SuperActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener {

	private Button button1;
	EditText inputBirth;
	EditText inputTel;
	EditText inputMobile;
	EditText inputAname;
	EditText inputAkana;
	EditText inputBankid;
	EditText inputBankbranchid;
	EditText inputAnumber;
	EditText inputSsn;
	EditText inputPno;
	EditText inputEmail;
	EditText inputFax;
	Spinner aitem;
	/**
	 * Last chosen birth date as "yyyy/MM/dd". It is null until the field is first clicked, and
	 * after that it is used to reopen the picker on that date.
	 */
	String birth;
	/**
	 * Same date in "yyyy/MM/dd" form. It is what goes to SalesInfo._distributorbirthday_send,
	 * while the field itself may show the English-locale form.
	 */
	String mDateString;
	/**
	 * Month-first "MM/dd/yyyy" text, shown in the field when the default locale string equals the
	 * LOCAL_EN resource.
	 */
	String mDateString_view;
    DatePickerDialog mDatePickerDialog = null;
	/**
	 * Key of the selected account type. It and aitem_label stay 0 and null until onItemSelected
	 * runs.
	 */
	int select_aitem;
	String aitem_label;
	String select_Sex;
	/**
	 * Age warning code, copied to SalesInfo._warninginfo on submit. It is 0 when the age check
	 * passes and otherwise the number in the WARNING_INFO_OLD resource.
	 */
	int warninginfo = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setTitle(getResources().getString(R.string.page_registration,"page_registration"));
		
		
		//今までの情報取得
		final SalesInfo salesinfo = super.getSalesInfo();
		setContentView(R.layout.activity_registration);
		
		//ボタン取得
		button1 = (Button)findViewById(R.id.button1);
		button1.setOnClickListener(this);
		
		//生年月日取得と、選択したらデータピック
		inputBirth =(EditText)findViewById(R.id.inputBirth);
        inputBirth.setOnClickListener(
        		new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 日付の取得
						final Calendar calendar = Calendar.getInstance();
						int year_val = calendar.get(Calendar.YEAR);
						int month_val = calendar.get(Calendar.MONTH);
						int day_val = calendar.get(Calendar.DATE);
						
						Log.v("tag","ログ=" + inputBirth.getText().toString());
						if (birth != null ){
							Log.v("tag","KOKO");
							// The stored date is split back into numbers. The month is 1-based in
							// the text but 0-based in Calendar and DatePickerDialog, hence the
							// minus one: for "1990/01/05" the picker opens on year 1990, month 0,
							// day 5.
							String[] str = birth.split("/");
							year_val = Integer.parseInt(str[0]);
							month_val = Integer.parseInt(str[1]) -1;
							day_val = Integer.parseInt(str[2]);
						}else{
							//日付の初期値
							mDateString = String.valueOf(year_val) + "/" + String.format("%1$02d", (month_val+1)) + "/" + String.format("%1$02d", day_val);
							birth = mDateString;
							inputBirth.setText(mDateString);
				            Locale locale = Locale.getDefault();
				            if (locale.toString().equals(getResources().getString(R.string.LOCAL_EN,"en"))){
								//日付の初期値
				            	mDateString_view = String.format("%1$02d", (month_val+1)) +  "/" + 
				            					   String.format("%1$02d", day_val) +  "/" + 
				            					   String.valueOf(year_val);
								inputBirth.setText(mDateString_view);
				            }
						}
						
						// DatePickerDialogの生成
				        mDatePickerDialog = new DatePickerDialog(
								               RegistrationActivity.this,	// 当該画面のContext
								               new DatePickerDialog.OnDateSetListener(){		// 日付設定時のリスナーを指定
													@Override
													public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
														// 日付設定時のイベント
														// EditTextに代入
														mDateString = String.valueOf(year) + "/" + String.format("%1$02d", (monthOfYear+1)) + "/" + String.format("%1$02d", dayOfMonth);
														birth = mDateString;
														inputBirth.setText(mDateString);
											            Locale locale = Locale.getDefault();
											            if (locale.toString().equals(getResources().getString(R.string.LOCAL_EN,"en"))){
															//日付の初期値
											            	mDateString_view = String.format("%1$02d", (monthOfYear+1)) +  "/" + 
											            					   String.format("%1$02d", dayOfMonth) +  "/" + 
											            					   String.valueOf(year);
											            	inputBirth.setText(mDateString_view);
											            }
														mDatePickerDialog.dismiss();

														//規定の年齢（日本は20歳、その他は18歳）に満たない時は警告情報を設定
														int maxold=18;
														
														
														// The age limit is 18 years, raised to 20 when
														// getIsJapan is true. checkBirth receives the field,
														// the stored date and that limit.
														if (getIsJapan()){
															maxold=20;
														}
														
														// Each picked date sets the warning afresh.
														if (!checkBirth(inputBirth,birth,maxold)){
															// The warning code is read as text from resources
															// and parsed, so that resource must hold digits or
															// parseInt throws.
															warninginfo =  Integer.parseInt(getResources().getString(R.string.WARNING_INFO_OLD));
														}else{
															warninginfo = 0;
														}

														
														
													}

					        	},
					        	year_val,			// 初期表示年の指定
					        	month_val,			// 月の指定
					        	day_val				// 日の指定
							);
				        
				        // 今日より後を選択できなくする。
				        mDatePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
						// DatePickerDialogの表示
						mDatePickerDialog.show();
				
					}
		});
		
		//生年月日が空にする
		inputBirth.setOnLongClickListener(
				new View.OnLongClickListener(){
					@Override
					public boolean onLongClick(View v){
					// Long press clears only the visible text. birth and mDateString keep the last
					// date, so the next click reopens the picker on it, while the birth check in
					// onClick then sees an empty field.
					inputBirth.setText("");
					return true;
					}
		});
		
		//電話番号
		inputTel =(EditText)findViewById(R.id.inputTel);
		// A numeric input type limits the keyboard to digits for the phone, account number and SSN
		// fields; the passport field below uses the phone keyboard instead.
		inputTel.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		inputTel.setText(salesinfo._distributorhomephoneno);
		
		//携帯番号
		inputMobile =(EditText)findViewById(R.id.inputMobile);
		inputMobile.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		inputMobile.setText(salesinfo._distributorhomephoneno);
		
		//口座名義人名
		inputAname =(EditText)findViewById(R.id.inputAname);
		//口座名義人名カナ
		inputAkana =(EditText)findViewById(R.id.inputAkana);
		//銀行名
		inputBankid =(EditText)findViewById(R.id.inputBankid);
		//支店名
		inputBankbranchid =(EditText)findViewById(R.id.inputBankbranchid);
		
		
		//口座番号
		inputAnumber =(EditText)findViewById(R.id.inputAnumber);
		inputAnumber.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		//SSN
		inputSsn =(EditText)findViewById(R.id.inputSsn);
		inputSsn.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		//PNO
		inputPno =(EditText)findViewById(R.id.inputPno);
		inputPno.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
		
		// These three country flags hide rows here and also decide in onClick which of the kana,
		// SSN and passport checks run, so the screen and the validation stay in step.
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
		
		//APIの読み込み
		RequestParams param = new RequestParams();
		// The request carries the upline distributor id, session token and country id from
		// SalesInfo. The account-type spinner is filled when endApi receives a result whose
		// api_func is "getAccountItemList".
		param.put("Salerid", salesinfo._updistributorid);
		param.put("token",salesinfo._token);
		param.put("countryid",salesinfo._country.CountryId);
		super.sendApi(this, "getAccountItemList/" ,param);
	}

	
	//画面タッチでソフトキーボードを閉じる
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	  // Touches that no child view consumes reach here. The keyboard is hidden for whatever view
	  // has focus, and returning true marks the event handled.
	  InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	  View focusView = getCurrentFocus();
	  if (focusView != null){
		  inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
	  }

	  return true;
	}

	//json読み込み後特定処理をする場合
	@Override
	public void endApi(JSONObject result) throws JSONException,
			FileNotFoundException {
		//レスポンスが正しい場合の処理 解析
		String api_func = (String)result.get("api_func");
		
		// A "logout" response sends the user back to MainActivity.
		if (api_func.equals("logout")){
			//ログアウト
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		
		if (api_func.equals("getAccountItemList")){
		    // {"list":[{"AccountValue":1,"AccountLabel":"普通預金"},{"AccountValue":2,"AccountLabel":"当座預金"},{"AccountValue":4,"AccountLabel":"貯蓄預金"}]}
			JSONArray list = result.getJSONArray("list");
			//spinnerに追加
	        Spinner spinner = (Spinner) findViewById(R.id.aitem_spinner);
	        
	        // Adapter の生成
	        KeyValueArrayAdapter<MyObject> adapter = new KeyValueArrayAdapter<MyObject>(
	                this, android.R.layout.simple_spinner_item, new Converter<MyObject>() {
	                    @Override
	                    public String toDisplayString(MyObject t) {
	                        Log.d("TAG","convert to"+t.value);
	                        return t.value;
	                    }
	                });
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        
	        // スピナーに加えるアイテムを準備
	        for(int i=0; i<list.length(); i++) {
	        	// Each list entry becomes a MyObject whose key is AccountValue and whose value is
	        	// AccountLabel. The converter above shows only the label in the spinner.
	        	JSONObject jsonObject = list.getJSONObject(i);
	            adapter.add(new MyObject(jsonObject.getInt("AccountValue"), jsonObject.getString("AccountLabel")));
	        }

	        // Adapter を Spinner に設定
	        spinner.setAdapter(adapter);
	        spinner.setOnItemSelectedListener(this);
		}

	}

	
	//画面が再び開いた時に呼ばれる
	@Override
	public void onResume(){
		super.onResume();
		return;
	}
	
	//プルダウンが選択された時
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		
		Spinner spinner = (Spinner) findViewById(R.id.aitem_spinner);
        // The item is read from the spinner, not from position. Its key and label are kept for
        // SalesInfo, and the confirmation screen shows the label.
        MyObject obj = (MyObject) spinner.getSelectedItem();
        select_aitem = obj.key;
        aitem_label = obj.value;
	}
	
	//何も選択されていない場合
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	public void onClick(View v) {
		Log.v("tag",v.toString());
		//登録・変更ボタン
		if (v== button1){
			//入力チェック開始
			checkStart();
			
			// Every check below runs regardless of earlier results, and the kana conversion test
			// only runs when the kana length check returned true. viewErrorMsg, after all of them,
			// decides whether to continue.
			boolean ret;
			checkValueStr(inputAname,getResources().getString(R.string.label_a_name,"口座名義人名"),true,0,50);
			if (getIsJapan()){
				ret =checkValueStr(inputAkana,getResources().getString(R.string.label_a_kana,"口座名義人名カナ"),false,0,100);
				if( ret ){
		            //カタカナ変換チェック
		            ret = checkKana(inputAkana,getResources().getString(R.string.label_a_kana,"口座名義人名カナ"));
				}
			}
			ret =checkValueStr(inputBankid,getResources().getString(R.string.label_bank,"銀行名"),true,0,50);
			ret =checkValueStr(inputBankbranchid,getResources().getString(R.string.label_bankchild,"支店名"),true,0,50);
			
			ret =checkValueStr(inputAnumber,getResources().getString(R.string.label_a_no,"口座番号"),true,0,16);
			ret =checkValueStr(inputBirth,getResources().getString(R.string.label_d_birth,"生年月日"),true,0,0);
			ret =checkValueStr(inputTel,getResources().getString(R.string.label_d_tel,"自宅電話番号"),true,5,20);
			ret =checkValueStr(inputMobile,getResources().getString(R.string.label_d_mobile,"携帯番号"),true,5,20);


			// When only one of SSN or passport applies to the country, that field is checked with
			// the true flag. When both apply, both are checked with false below and a combined
			// rule adds the error.
			if (getIsSSN() && !getIsPassport()){
				ret =checkValueStr(inputSsn,getResources().getString(R.string.label_ssn,"SSN"),true,3,20);
			}
			if (getIsPassport() && !getIsSSN()){
				ret =checkValueStr(inputPno,getResources().getString(R.string.label_pno,"パスポート番号"),true,0,20);
			}
			

			if (getIsSSN() && getIsPassport()){
				checkValueStr(inputSsn,getResources().getString(R.string.label_ssn,"SSN"),false,3,20);
				checkValueStr(inputPno,getResources().getString(R.string.label_pno,"パスポート番号"),false,0,20);
				
				// flg stays true only if both fields are blank after removeBlank and checkRequired
				// returns false for both. In that case both fields are coloured as errors and one
				// message asks for either value.
				boolean flg = true;
				String str = removeBlank(inputSsn.getText().toString());
				if (str.trim().length() >0){
					flg = false;
				}
				if (checkRequired(str)){
					flg = false;
				}
				str = removeBlank(inputPno.getText().toString());
				if (str.trim().length() >0){
					flg = false;
				}
				if (checkRequired(str)){
					flg = false;
				}
				
				if (flg){
					inputSsn.setBackgroundColor(getResources().getColor(R.color.error));
					inputPno.setBackgroundColor(getResources().getColor(R.color.error));
					addErrorMsg(getResources().getString(R.string.error_required_ssn_pno,"SSNかパスポート番号は必須入力です。"));
				}
			}
			
			//SSNが0の場合はエラー
			if(getIsSSN()){
				// An SSN that parses to zero, such as "000", is rejected. Text that parseInt
				// cannot read, such as digits beyond int range, throws and is caught, so it adds
				// no error here.
				try{
					if (inputSsn.getText().toString().length() > 0){
						int stringToValue = Integer.parseInt(inputSsn.getText().toString());
						if (stringToValue == 0){
							inputSsn.setBackgroundColor(getResources().getColor(R.color.error));
							addErrorMsg(getResources().getString(R.string.API_ERROR_SSN,"SSN ERROR"));
						}
					}
			    }catch(Exception e){
			    	
			    }
			}
			
			//エラーがあるときは表示
			if (viewErrorMsg()){
				// Values are written with removeBlank applied, and the same SalesInfo is stored
				// back before the confirmation screen opens and reads them from there.
				final SalesInfo salesinfo = super.getSalesInfo();
				salesinfo._distributorbirthday = removeBlank(inputBirth.getText().toString());
				// The field text may be the month-first English form, so the picker's "yyyy/MM/dd"
				// string is saved separately for sending.
				salesinfo._distributorbirthday_send = removeBlank(mDateString);
				//生年月日チェックのために必要
				salesinfo._warninginfo = warninginfo;
						
				salesinfo._distributorhomephoneno = removeBlank(inputTel.getText().toString());
				salesinfo._distributormobilephoneno = removeBlank(inputMobile.getText().toString());
				salesinfo._accountname = removeBlank(inputAname.getText().toString());
				salesinfo._accountkana = removeBlank(inputAkana.getText().toString());
				salesinfo._accountbankid = removeBlank(inputBankid.getText().toString());
				salesinfo._accountbankbranchid = removeBlank(inputBankbranchid.getText().toString());
				salesinfo._accountitem = select_aitem;
				salesinfo._accountitem_label = aitem_label;
				salesinfo._accountnumber = removeBlank(inputAnumber.getText().toString());
				salesinfo._socialsecurityno = removeBlank(inputSsn.getText().toString());
				salesinfo._passportno = removeBlank(inputPno.getText().toString());

				super.setSalesInfo(salesinfo);
				
				Intent intent = new Intent(this, RegistrationConfirmActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			}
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
		// The logout action goes through setLogOut, and a "logout" response then reaches endApi.
		if(item.getItemId() == R.id.actionbar_logout_button)
			super.setLogOut(this);
	
		return true;
	}

}
