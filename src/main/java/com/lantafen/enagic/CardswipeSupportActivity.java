/*
 * Screen that collects the security code, and the card holder name when the card has none, before
 * checkout. The ExistedHolderName extra decides the layout and which fields are checked and saved:
 * 1 hides the name row, 0 shows it. On the button, input is checked through SuperActivity helpers
 * and stored into the shared SalesInfo, and the same flag is forwarded to CheckoutActivity. The
 * logout menu item calls setLogOut, and a logout answer in endApi returns to MainActivity.
 */
package com.lantafen.enagic;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class CardswipeSupportActivity extends SuperActivity implements OnClickListener {
	private Button button1;
	EditText inputcardname;
	EditText inputcvv;
	TextView textmsg;
	/**
	 * Taken from the ExistedHolderName extra; getInt yields 0 when the key is absent, which shows
	 * the name row.
	 */
	int existedHolderName;
	TableRow tableHolderName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle(getResources().getString(R.string.page_swipe, "page_swipe"));
		Log.d("MyApp","cardswipeSupport onCreate");
		Bundle extras = getIntent().getExtras();
		existedHolderName = extras.getInt("ExistedHolderName");
		setContentView(R.layout.activity_cardswipe_support);
		textmsg = (TextView) findViewById(R.id.textMsg);
		button1 = (Button)findViewById(R.id.button1);
		button1.setOnClickListener(this);

		inputcardname = (EditText) findViewById(R.id.inputcardname);
		inputcvv = (EditText) findViewById(R.id.inputcvv);

		//number password(マスク)
		inputcvv.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		tableHolderName = (TableRow) findViewById(R.id.tableRow1);

		// Values other than 0 and 1 leave the row and message as the layout defines them.
		if ( existedHolderName == 1 ) {
			tableHolderName.setVisibility(View.GONE);
			textmsg.setText(R.string.msg_seccode_input);
		}else if ( existedHolderName == 0  ) {
			tableHolderName.setVisibility(View.VISIBLE);
			textmsg.setText(R.string.msg_card_input);
		}
	}

	public void onClick(View v) {
		if(v == button1 ){
			// checkStart comes first, then each checkValueStr, and viewErrorMsg decides whether to
			// go on; the CVV is checked with the bounds 3 and 4.
			checkStart();
			checkValueStr(inputcvv, getResources().getString(R.string.label_cvv, "Security Code"), true, 3, 4);

			// 非ASCIIコードチェック(カード名なし払い時のみ)
			if (existedHolderName!=1) {
				// checkCardName runs only when the basic check of the name returns true.
				if (checkValueStr(inputcardname,
						getResources().getString(R.string.label_cardname, "CardName"), true, 0, 50))
					checkCardName(inputcardname);
			}

			if( viewErrorMsg()){

				SalesInfo salesinfo = super.getSalesInfo();
				// Blanks are stripped through removeBlank, and setSalesInfo stores the values back
				// before CheckoutActivity is started.
				salesinfo._cvv = super.removeBlank(inputcvv.getText().toString());
				if (existedHolderName!=1) {
					salesinfo._cardname = super.removeBlank(inputcardname.getText().toString());
				}

				super.setSalesInfo(salesinfo);

				Intent intent = new Intent(this, CheckoutActivity.class);
				intent.putExtra("ExistedHolderName", existedHolderName);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
		String api_func = (String) result.get("api_func");

		if (api_func.equals("logout")) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	protected void onDestroy() {
		Log.d("MyApp","cardswipeSupport onDestroy");
		super.onDestroy();
	}
}
