/*
 * Screen that listens to an IDTech Bluetooth card reader and, from a button, posts the current
 * sale to the server. onCreate builds the reader helper and registers this activity as its receive
 * listener, so connection events and reader data arrive through the OnReceiveListener callbacks
 * below. Once connected, it logs the bonded devices and asks the reader for its serial number.
 * Received bytes become a hex string, and a long enough result of function type 19 moves on to
 * CheckoutActivity. The button reads the shared SalesInfo from SuperActivity and picks one of two
 * sale endpoints, and a failed call shows its message in a dialog.
 */
package com.lantafen.enagic;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.idtech.bluetooth.IDTechOpenHelper;
import com.idtech.bluetooth.OnReceiveListener;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CardswipeActivity_BG extends SuperActivity
        implements View.OnClickListener, OnReceiveListener {

	TextView textView = null;
	/**
	 * Lower-case hex text of the last bytes received from the reader, two characters per byte.
	 */
	String carddata = "";

	/**
	 * Reader helper owned by this activity; it is set to null after close so the back key and
	 * onDestroy close it only once between them.
	 */
	IDTechOpenHelper mIDTechHelper = null;
	AlertDialog mAlertDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MyApp","cardswipe onCreate");
		setContentView(R.layout.activity_cardswipe);

		mIDTechHelper = new IDTechOpenHelper(this);
		mIDTechHelper.setOnReceiveListener(this);
		mIDTechHelper.onCreatedDeviceOption();

		textView = (TextView) findViewById(R.id.textView1);
	}

	/**
	 * Builds the request only from the shared SalesInfo, with price and tax sent as text through
	 * String.valueOf.
	 */
	public void onClick(View v) {
		Log.d("MyApp","cardswipe onClick");
		Log.v("tag", v.toString());

		// 売上登録情報取得
		RequestParams param = new RequestParams();

		SalesInfo salesinfo = super.getSalesInfo();
		param.put("updistributorid", salesinfo._updistributorid);
		param.put("salesprice", String.valueOf(salesinfo._salesprice));
		param.put("tel", salesinfo._tel);
		param.put("email", salesinfo._email);
		param.put("cvv", salesinfo._cvv);
		param.put("token", salesinfo._token);
		param.put("countryid", salesinfo._country.CountryId);
		param.put("tax", String.valueOf(salesinfo._tax) );
		Log.v("salesprice=", String.valueOf(salesinfo._salesprice));
		Log.v("tax=", String.valueOf(salesinfo._tax));

		// The sale mode is compared with the SALE_MODE_PRICE resource string: a match sends a
		// price sale with remarks, and any other mode sends a goods sale with goods id and
		// delivery.
		if ( salesinfo._mode.equals(getResources().getString(R.string.SALE_MODE_PRICE)) ) {
			// 価格売上
			param.put("salesremarks", salesinfo._salesremarks);

			super.sendApi(CardswipeActivity_BG.this, "setSalesInfoWithPayment/", param);
		}else{

			// 商品売上
			param.put("goodsid", salesinfo._item.GoodsId);
			param.put("delivery", String.valueOf(salesinfo._delivery));
			super.sendApi(CardswipeActivity_BG.this, "setSalesInfoWithSelectGoods/", param);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("MyApp","cardswipe onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		Log.d("MyApp","cardswipe onDestroy");
		// Null when the back key has already closed the helper, so it is not closed a second time.
		if (mIDTechHelper != null) {
			Log.d("MyApp","cardswipe mIDTechHelper close22");
			mIDTechHelper.close();
			mIDTechHelper = null;
		}
		super.onDestroy();
	}

	public void onConnecting() {
		Log.d("MyApp","cardswipe onConnecting");
		Toast.makeText(this, "Connecting..please wait",
				Toast.LENGTH_LONG).show();
	}

	public void onConnected() {
		Log.d("MyApp","cardswipe onConnected");
	    // Bonded device names are only logged before the serial number request goes to the reader.
	    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	    // Get a set of currently paired devices
	    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
	    // Loop through paired devices
	    for (BluetoothDevice device : pairedDevices) {
	    	Log.d("MyApp","DeviceName=" + device.getName());
	    }
		mIDTechHelper.reviewSerialNumber();
	}

	public void onConnectedError(int errorType, String errorMsg) {
		Log.d("MyApp","cardswipe onConnectedError");
		Toast.makeText(this, "Connect error [" + errorMsg + "]",
				Toast.LENGTH_LONG).show();

	}

	public void onDisconnected() {
	}

	public void onReceivedData(int funcType, byte[] reviewDatas) {
		Log.d("MyApp","cardswipe onReceivedData");
		// startLoad and endLoad bracket the handling; every funcType takes the default branch.
		startLoad(this);
		switch (funcType) {
		default: {
			StringBuilder sb = new StringBuilder();
			for (int i = 0, len = reviewDatas.length; i != len; ++i) {
				// Masking with 0xFF turns the signed byte into 0..255, and values under 16 get a
				// leading zero so each byte gives two digits: the bytes 0x05 and (byte)0xAB give
				// "05ab".
				int data = (reviewDatas[i] & 0xFF);
				if (data < 0x10)
					sb.append("0");
				sb.append(Integer.toHexString(data));
			}
			carddata = sb.toString();

			// Checkout opens only for funcType 19 with more than 20 hex characters, that is more
			// than 10 bytes; other data is only kept in carddata.
			if ((funcType == 19) && (carddata.length() > 20)) {
				Intent intent = new Intent(this, CheckoutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			endLoad(this);
			break;
		}
		}
	}

	public void onReceivedFailed(int funcType) {
		Log.d("MyApp","cardswipe onReceivedFailed");
		switch (funcType) {
		default: {
			Toast.makeText(this, "Operation failed", Toast.LENGTH_SHORT).show();
			break;
		}
		}
	}

	public void onReceivedSuccess(int funcType) {
		Log.d("MyApp","cardswipe onReceivedSuccess");
		switch (funcType) {
		default: {
			Toast.makeText(this, "Operation success", Toast.LENGTH_SHORT)
					.show();
			break;
		}
		}
	}

	@Override
	public void endApi(JSONObject result) throws JSONException, FileNotFoundException {
		Log.d("MyApp", "cardswipe endApi");
	}

	@Override
	public void endApiNG(JSONObject result) throws JSONException, FileNotFoundException {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The msg field is taken as a string resource name; getIdentifier returns 0 when no such
		// resource exists, and then the raw text is shown. Every "NUMBER" in the text is replaced
		// with the return code, so "Error NUMBER" with code 5 becomes "Error 5".
		int return_code = result.getInt("return_code");
		String msg_id = (String) result.get("msg");
		int resid = getResources().getIdentifier(msg_id, "string", getPackageName());
		if(resid > 0 ){
			msg_id = getResources().getString(resid);
		}
		msg_id = msg_id.replaceAll("NUMBER", String.valueOf(return_code) );
		Log.d("MyApp","NGMSG="+ msg_id );
		builder.setMessage(msg_id);
		// The OK button adds nothing beyond the dialog's own dismiss.
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		mAlertDlg = builder.create();
		mAlertDlg.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes and releases the reader helper before finishing; returning false leaves
		// every key event, back included, unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIDTechHelper != null) {
				Log.d("MyApp","cardswipe mIDTechHelper close");
				mIDTechHelper.close();
				mIDTechHelper = null;
			}
			finish();
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
