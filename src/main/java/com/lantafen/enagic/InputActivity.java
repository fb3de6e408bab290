/*
 * Collects the payment details for a sale and hands them on to the next screen. onCreate asks the
 * server for card types and payment methods, and endApi fills the label and value arrays from the
 * reply. Choosing a payment method in the select dialog sets howPayment and shows only the table
 * rows and submit button for that method. Pressing button1 then validates the visible fields,
 * copies the values into the shared SalesInfo through setSalesInfo, and starts CardswipeActivity
 * for value 514 or CheckoutActivity for any other value.
 */
package com.lantafen.enagic;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputActivity extends SuperActivity implements OnClickListener, OnItemSelectedListener {

	/**
	 * Short alias for wrap_content, used as both width and height when the two pickers are added
	 * to the expiry dialog.
	 */
	private final int WC = LayoutParams.WRAP_CONTENT;
	LinearLayout linearLayout;

	String exym;
	String mDateString;
	String cardTypeLabel;
	String cardTypeValue;
	ArrayAdapter<String> adapter_card;
	/**
	 * CardTypeLabel and CardTypeValue are parallel arrays filled by endApi, so one index gives
	 * both the shown label and the value that is stored, and the card company dialog reads both
	 * with the same `which`.
	 */
	String[] CardTypeLabel;
	String[] CardTypeValue;

	/**
	 * Parallel arrays like the card ones: the label is shown in the select dialog and the value
	 * decides rows, checks, storage and the next screen.
	 */
	String[] SettlementSegmentValue;
	String[] SettlementSegmentLabel;
	String SettLabel;

	Intent intent;

	/**
	 * Index of the last item picked in the payment method dialog.
	 */
	int flag;

	EditText inputCardCompany;
	EditText inputexym;
	EditText inputcardno;
	EditText inputtel;
	EditText inputcardname;
	EditText inputemail;
	EditText inputcvv;

	Spinner month_spinner;
	Spinner year_spinner;

	/**
	 * ex_month runs 1 to 12 and ex_year is a full calendar year; both start at the current month
	 * and year, change only through the pickers, and are copied to SalesInfo for value 513.
	 */
	int ex_month;
	int ex_year;
	/**
	 * Value of the chosen payment method, null until a choice is made; button1 only becomes
	 * visible once a choice matches 514, 513 or 257, so onClick reads it after it is set.
	 */
	String howPayment;
	DatePickerDialog mDatePickerDialog = null;
	private Button button1;
	private Button select;

	// テーブル定義
	TableRow t0;
	TableRow t1;
	TableRow t2;
	TableRow t3;
	TableRow t4;
	TableRow t5;
	TableRow t6;
	TableLayout table;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setTitle(getResources().getString(R.string.page_payment_method, "page_payment_method"));

		setContentView(R.layout.activity_input);

		adapter_card = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);

		adapter_card.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		SalesInfo salesinfo = super.getSalesInfo();
		Country country = salesinfo._country;
		RequestParams param = new RequestParams();
		param.put("Salerid", salesinfo._updistributorid);
		param.put("countryid", country.CountryId);
		param.put("token", salesinfo._token);

		// The request goes out before the views are wired; the card and payment arrays stay null
		// until endApi handles the reply tagged getCardTypeAndSettleSeg.
		super.sendApi(this, "getCardTypeAndSettleSeg/", param);

		t0 = (TableRow) findViewById(R.id.tableRow0);
		t1 = (TableRow) findViewById(R.id.tableRow1);
		t2 = (TableRow) findViewById(R.id.tableRow2);
		t3 = (TableRow) findViewById(R.id.tableRow3);
		t4 = (TableRow) findViewById(R.id.tableRow4);
		t5 = (TableRow) findViewById(R.id.tableRow5);
		t6 = (TableRow) findViewById(R.id.tableRow6);
		table = (TableLayout) findViewById(R.id.tebleLayout);

		button1 = (Button) findViewById(R.id.button1);

		button1.setOnClickListener(this);

		// The submit button and all seven rows start hidden, and the payment method dialog is what
		// reveals them.
		button1.setVisibility(View.GONE);

		t0.setVisibility(View.GONE);
		t1.setVisibility(View.GONE);
		t2.setVisibility(View.GONE);
		t3.setVisibility(View.GONE);
		t4.setVisibility(View.GONE);
		t5.setVisibility(View.GONE);
		t6.setVisibility(View.GONE);

		// 自宅電話番号
		inputtel = (EditText) findViewById(R.id.inputtel);
		inputtel.setInputType(InputType.TYPE_CLASS_NUMBER);
		// メールアドレス
		inputemail = (EditText) findViewById(R.id.inputemail);
		inputemail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// カード番号
		inputcardno = (EditText) findViewById(R.id.inputcardno);
		inputcardno.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

		final Calendar calendar = Calendar.getInstance();
		ex_year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so in March it gives 2 and ex_month becomes 3, which
		// matches the 1 to 12 range of the month picker.
		ex_month = 1 + calendar.get(Calendar.MONTH);

		inputCardCompany = (EditText) findViewById(R.id.input_card_company);
		inputCardCompany.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(InputActivity.this).setTitle(R.string.msg_select_card_company).setItems(CardTypeLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The label is shown in the field and kept with its value, and both are
						// stored when the form is submitted.
						inputCardCompany.setText(CardTypeLabel[which]);
						cardTypeLabel = CardTypeLabel[which];
						cardTypeValue = CardTypeValue[which];
					}
				}).show();

			}
		});
		// 有効期限
		inputexym = (EditText) findViewById(R.id.inputexym);
		inputexym.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(InputActivity.this);
				NumberPicker month_picker = new NumberPicker(InputActivity.this);
				month_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

						ex_month = newVal;
						// The field is rewritten on every turn as month/year, so month 3 gives
						// "3/" followed by the year.
						inputexym.setText(ex_month + "/" + ex_year);

					}
				});
				month_picker.setMaxValue(12);
				month_picker.setMinValue(1);
				month_picker.setValue(ex_month);

				NumberPicker year_picker = new NumberPicker(InputActivity.this);
				year_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

						ex_year = newVal;
						inputexym.setText(ex_month + "/" + ex_year);

					}
				});
				// The range runs from the current year to 20 years later, and setValue comes after
				// min and max so that ex_year is always inside it.
				year_picker.setMaxValue(calendar.get(Calendar.YEAR) + 20);
				year_picker.setMinValue(calendar.get(Calendar.YEAR));
				year_picker.setValue(ex_year);

				linearLayout = new LinearLayout(InputActivity.this);
				linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				linearLayout.addView(month_picker, new LayoutParams(WC, WC));
				linearLayout.addView(year_picker, new LayoutParams(WC, WC));
				// The OK listener is empty because the pickers already write ex_month, ex_year and
				// the text as they turn, so both buttons only close the dialog.
				builder.setView(linearLayout).setTitle(getResources().getString(R.string.label_expiration, "Expiration date")).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton(android.R.string.cancel, null).create().show();

				// This runs right after show() returns, not when the dialog closes, so an empty
				// field is filled with the current month/year as soon as the dialog opens.
				if (inputexym.getText().length() == 0) {
					inputexym.setText(ex_month + "/" + ex_year);
				}

			}
		});

		// 支払方法は複数あるのでこのメソッドを使う
		select = (Button) findViewById(R.id.btnSelect);
		select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(InputActivity.this).setTitle(R.string.msg_select_payment_method).setItems(SettlementSegmentLabel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("SettValue = ", "" + SettlementSegmentValue[which]);
						Log.d("SettValue = ", "" + SettlementSegmentLabel[which]);

						flag = which;
						howPayment = SettlementSegmentValue[which];
						SettLabel = SettlementSegmentLabel[which];

						// These are three separate tests; a value that matches none of them still
						// updates howPayment and SettLabel but leaves the button text and the rows
						// as they were.
						if (SettlementSegmentValue[which].equals("514")) {

							select.setText(SettlementSegmentLabel[which]);

							button1.setVisibility(View.VISIBLE);
							t0.setVisibility(View.VISIBLE);
							t1.setVisibility(View.GONE);
							t2.setVisibility(View.GONE);
							t3.setVisibility(View.GONE);
							t4.setVisibility(View.GONE);
							t5.setVisibility(View.VISIBLE);
							t6.setVisibility(View.VISIBLE);

						}

						if (SettlementSegmentValue[which].equals("513")) {

							select.setText(SettlementSegmentLabel[which]);

							button1.setVisibility(View.VISIBLE);
							t0.setVisibility(View.VISIBLE);
							t1.setVisibility(View.VISIBLE);
							t2.setVisibility(View.VISIBLE);
							t3.setVisibility(View.VISIBLE);
							t4.setVisibility(View.VISIBLE);
							t5.setVisibility(View.VISIBLE);
							t6.setVisibility(View.VISIBLE);
						}

						if (SettlementSegmentValue[which].equals("257")) {

							// For 257 the button shows the label_cash string instead of the label
							// sent by the server.
							select.setText(R.string.label_cash);

							button1.setVisibility(View.VISIBLE);
							t0.setVisibility(View.GONE);
							t1.setVisibility(View.GONE);
							t2.setVisibility(View.GONE);
							t3.setVisibility(View.GONE);
							t4.setVisibility(View.GONE);
							t5.setVisibility(View.VISIBLE);
							t6.setVisibility(View.VISIBLE);

						}
					}
				}).show();

			}
		});
		// 長押しで有効期限をクリアする
		inputexym.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Only the text is cleared; ex_month and ex_year keep their values, so the picker
				// reopens at the last choice.
				inputexym.setText("");
				return true;
			}
		});
		// カード名
		inputcardname = (EditText) findViewById(R.id.inputcardname);
		inputcvv = (EditText) findViewById(R.id.inputcvv);
		inputcvv.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

	}

	@Override
	public void onClick(View v) {

		Log.v("tag", v.toString());
		// checkStart runs before the checks and viewErrorMsg after them; every check in between
		// runs in order, even when an earlier field has already failed.
		checkStart();

		if (v == button1) {

			if (howPayment.equals("514")) {

				checkValueStr(inputCardCompany, getResources().getString(R.string.label_card_company, "Credit card type"), true, 0, 0);

			} else if (howPayment.equals("513")) {

				// カード番号入力
				checkValueStr(inputcardno, getResources().getString(R.string.label_cardno, "CardNo"), true, 13, 20);

				// 有効期限入力
				boolean flag = checkValueStr(inputexym, getResources().getString(R.string.label_expiration, "Expiration Date"), true, 0, 0);
				// The expiry format check runs only when checkValueStr accepted the field.
				if (flag) {
					checkExym(inputexym, getResources().getString(R.string.label_expiration, "Expiration Date"));
				}
				// カード名入力
				flag = checkValueStr(inputcardname, getResources().getString(R.string.label_cardname, "CardName"), true, 0, 50);
				if (flag) {
					checkCardName(inputcardname);
				}

				// セキュリティコード入力
				checkValueStr(inputcvv, getResources().getString(R.string.label_cvv, "Security Code"), true, 3, 4);

				checkValueStr(inputCardCompany, getResources().getString(R.string.label_card_company, "Credit card type"), true, 0, 0);

			}

			// 自宅電話番号入力
			checkValueStr(inputtel, getResources().getString(R.string.label_d_tel, "自宅電話番号"), true, 5, 20);

			// メールアドレス入力
			boolean flag = checkValueStr(inputemail, getResources().getString(R.string.label_d_email, "メールアドレス"), true, 0, 100);
			if (flag) {
				checkEmail(inputemail);
			}

			// Saving and navigation happen only when viewErrorMsg returns true.
			if (viewErrorMsg()) {

				SalesInfo salesinfo = super.getSalesInfo();

				// For 514 only the card type is stored, and no card number or expiry.
				if (howPayment.equals("514")) {

					salesinfo._cardTypeLabel = cardTypeLabel;
					salesinfo._cardTypeValue = cardTypeValue;
				}

				if (howPayment.equals("513")) {

					salesinfo._cardno = removeBlank(inputcardno.getText().toString());
					salesinfo._ex_year = ex_year;
					salesinfo._ex_month = ex_month;
					salesinfo._cardname = removeBlank(inputcardname.getText().toString());
					salesinfo._cvv = removeBlank(inputcvv.getText().toString());
					salesinfo._cardTypeLabel = cardTypeLabel;
					// The card type value goes through removeBlank here, while the label is stored
					// as it is.
					salesinfo._cardTypeValue = removeBlank(cardTypeValue);
				}

				if (howPayment.equals("257")) {
					salesinfo._cardname = "";
				}

				// Phone, email and the chosen method are copied for every method, after the
				// method-specific fields.
				salesinfo._tel = removeBlank(inputtel.getText().toString());
				salesinfo._email = removeBlank(inputemail.getText().toString());

				salesinfo._settleseg = howPayment;
				salesinfo._settlesegLabel = SettLabel;

				// SalesInfo is written back before the next activity starts.
				super.setSalesInfo(salesinfo);

				// 514 の場合のみカードスワイプ画面へ、それ以外はチェックアウト画面へ
				if (howPayment.equals("514")) {
					intent = new Intent(this, CardswipeActivity.class);
				} else {
					intent = new Intent(this, CheckoutActivity.class);
				}

				startActivity(intent);

				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens a confirmation dialog; only its OK button calls finish().
			AlertDialog.Builder mdialog = new AlertDialog.Builder(this);
			String txt = getResources().getString(R.string.msg_clear, "入力した内容がクリアされます。宜しいですか？");
			mdialog.setMessage(txt);
			mdialog.setPositiveButton(getResources().getString(R.string.btn_ok, "OK"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					finish();
				}
			});

			mdialog.setNegativeButton(getResources().getString(R.string.btn_cancel, "キャンセル"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			mAlertDlg = mdialog.create();
			mAlertDlg.show();

		}

		// Returns false for every key, including back after the dialog has been shown.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_logout_button, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.actionbar_logout_button:
			// Logout goes through setLogOut, and endApi moves to MainActivity when a reply tagged
			// logout arrives.
			super.setLogOut(this);
			break;
		}
		return true;
	}

	/**
	 * Both spinner callbacks are empty, and the expiry dialog uses NumberPickers.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void endApi(JSONObject result) throws JSONException, FileNotFoundException {
		// Dispatches on the api_func string in the reply; any other value is ignored.
		String api_func = (String) result.get("api_func");

		if (api_func.equals("getCardTypeAndSettleSeg")) {

			// 配列 jsonarray に読み込み
			JSONArray list_card = result.getJSONArray("CardTypeList");
			JSONArray list_payment = result.getJSONArray("SettleSegList");

			// The arrays are sized from the reply, so an empty list gives zero-length arrays and a
			// selection dialog with no items; getString throws JSONException if a key is missing.
			CardTypeLabel = new String[list_card.length()];
			CardTypeValue = new String[list_card.length()];

			SettlementSegmentLabel = new String[list_payment.length()];
			SettlementSegmentValue = new String[list_payment.length()];

			// jsonarray の中にある各値を取得し変数に格納
			for (int i = 0; i < list_card.length(); i++) {

				JSONObject jsonObject_card = list_card.getJSONObject(i);
				CardTypeLabel[i] = jsonObject_card.getString("CardTypeLabel");
				CardTypeValue[i] = jsonObject_card.getString("CardTypeValue");

			}
			// Entry i of SettleSegList fills index i of both settlement arrays, so a reply with
			// two methods gives two dialog items, and choosing item 1 reads Label[1] and Value[1].
			for (int i = 0; i < list_payment.length(); i++) {

				JSONObject jsonObject_payment = list_payment.getJSONObject(i);
				SettlementSegmentLabel[i] = jsonObject_payment.getString("SettlementSegmentLabel");
				SettlementSegmentValue[i] = jsonObject_payment.getString("SettlementSegmentValue");

			}

		} else if (api_func.equals("logout")) {
			// Reached only for a logout reply, and opens MainActivity with the same slide
			// animation as forward moves.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);

			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

}
