/*
 * Drives a card-reader screen: a button tap opens the reader through IDTechOpenHelper, whose
 * listener callbacks update the prompt and the connect button, and a swipe reply is hex-encoded
 * and posted to "deccard/" with the seller's sales info. A reply of 12 bytes or fewer starts a
 * 10-second thread that shows a faulty-card dialog unless a full swipe arrives first. On the API
 * answer, endApi checks the card type against the sales info and moves to
 * CardswipeSupportActivity, while endApiNG and loadErrorNetwork show dialogs whose OK button
 * restores the prompt according to the pairing flag.
 */
package com.lantafen.enagic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.idtech.bluetooth.IDTechOpenHelper;
import com.idtech.bluetooth.IDTechReader;
import com.idtech.bluetooth.OnReceiveListener;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class CardswipeActivity extends SuperActivity implements View.OnClickListener, OnReceiveListener {

	/**
	 * Last dialog built here, kept so onDestroy can cancel it.
	 */
	AlertDialog mAlertDlg;
	private Button btn_connect;
	/**
	 * Set false when the faulty-card timer starts and true when a full swipe is handled; the
	 * timer's posted check reads it.
	 */
	boolean cardDataFlag;
	String msg_id;
	String serialNumber;
	/**
	 * Parsed from the decCard reply and passed on as an intent extra.
	 */
	int existedHolderName;
	TextView textView = null;
	/**
	 * Lowercase hex of the latest reply bytes, sent as the "cdh" parameter.
	 */
	String carddata = "";
	IDTechOpenHelper mIDTechHelper = null;
	IDTechReader mIDTechReader = null;
	/**
	 * Faulty-card timer; interrupted on a full swipe or in onDestroy.
	 */
	Thread th;
	/**
	 * True after onConnected until a disconnect or connection error; every error dialog uses it to
	 * pick which prompt to restore.
	 */
	boolean pairing = false;
	//カードデータが読み取り不可の場合カウント
	int errorDataCount = 0;
	//onDisconect時のエラーメッセージを表示させない
	boolean onDisconnected = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle(getResources().getString(R.string.page_swipe,"page_swipe"));
		Log.d("MyApp", "cardswipe onCreate");
		setContentView(R.layout.activity_cardswipe);
		onDisconnected = false;
		textView = (TextView)findViewById(R.id.textView1);
		textView.setText(R.string.msg_connect);
		btn_connect = (Button)findViewById(R.id.btn_connect);
		btn_connect.setOnClickListener(this);
	}
	
	/**
	 * Any helper from an earlier tap is closed before a new one is created, so the earlier
	 * connection is released first.
	 */
	@Override
	public void onClick(View v) {
		 // IDTechHelperのセット
		if(mIDTechHelper!=null)	{
		    Log.d("MyApp", "cardswipe mIDTechHelper close22");
			mIDTechHelper.close();
			mIDTechHelper = null;
		}
		
		mIDTechHelper = new IDTechOpenHelper(this);
		mIDTechHelper.setOnReceiveListener(this);
		mIDTechHelper.onCreatedDeviceOption();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	    Log.d("MyApp", "cardswipe onConfigurationChanged");
	    super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onDestroy() {
		Log.d("MyApp", "cardswipe onDestroy");
		// Set before the timer is interrupted, so a dialog it posts is built but not shown.
		onDisconnected = true;
		
		if(th != null){
			if(th.isAlive()){
			// A live timer means the loading dialog from the short-reply branch may still be open.
			endLoad(this);
			th.interrupt();
			if(mAlertDlg != null){
				mAlertDlg.cancel();
			}
			}	
		}
		if(mIDTechHelper != null){
		    Log.d("MyApp", "cardswipe mIDTechHelper close22");
			mIDTechHelper.close();
			mIDTechHelper = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onConnecting() {

		Log.d("MyApp", "cardswipe onConnecting");
		textView.setText(R.string.msg_connect);
		btn_connect.setVisibility(View.GONE);
		setTextSize();

	}

	@Override
	public void onConnected() {
		Log.d("MyApp", "cardswipe onConnected");
		textView.setText(R.string.msg_swipe_on_large);
		setTextSize();
		btn_connect.setVisibility(View.GONE);
		pairing = true;
		// Asks the reader for its serial number; the answer comes back through onReceivedData with
		// type 18.
		mIDTechHelper.reviewSerialNumber();
	}

	@Override
	public void onConnectedError(int errorType, String errorMsg) {

		Log.d("MyApp", "cardswipe onConnectedError");
		textView.setText(R.string.msg_connect);
		setTextSize();
		btn_connect.setVisibility(View.VISIBLE);
		pairing = false;
	}

	@Override
	public void onDisconnected() {

		textView.setText(R.string.msg_connect);
		setTextSize();
		btn_connect.setVisibility(View.VISIBLE);
		pairing = false;
		
	}

	@Override
	public void onReceivedData(final int funcType, byte[] datas) {
		
		Log.d("MyApp", "cardswipe onReceivedData");
		// With Base64.DEFAULT the text ends in a newline, so 12 bytes give 17 characters and 13
		// bytes give 21; the length checks below use this text.
		String datas_base64 = Base64.encodeToString(datas, Base64.DEFAULT);

        // 18: シリアル番号の応答
        switch(funcType) {
        case 18:
        	 // The decoded serial, after the pattern removes characters from it, becomes
        	 // SalesInfo._btmag and is later sent as "btmag".
        	 serialNumber = new String(datas, 0, datas.length).replaceAll("[^[0-9]{1,10}T[0-9]{1,10}]","");
        	 SalesInfo si = super.getSalesInfo();
        	 si._btmag = serialNumber;
        	 super.setSalesInfo( si );
        	 break;
        default:
        	 break;
        }

		// Each byte is masked to 0–255 and written as two hex digits, e.g. byte -1 gives "ff" and
		// byte 5 gives "05".
		StringBuilder buf = new StringBuilder();
        for (byte b : datas){
        	int x = b & 0x00ff;
        	if (x < 0x10) {
        		buf.append("0");
        	}
        	buf.append(Integer.toHexString(x));
        	
        }
		carddata = buf.toString();
		
		// 19: カードスワイプの応答
		if (funcType == 19){
			textView.setText(R.string.msg_card_read);
			setTextSize();
			// Only the first short reply (count 1) restarts the loading dialog and starts the
			// timer; later ones just raise the count until OK on the faulty-card dialog or a full
			// swipe resets it.
			if(datas_base64.length() < 20){
				errorDataCount ++;
				if(errorDataCount == 1){
					CardswipeActivity.endLoad(this);
					CardswipeActivity.startLoad(this);
					cardDataFlag = false;
					 th = new Thread( new Runnable() {
						//カードデータ読み取り不可
						 @Override
						 public void run() {
							 Log.d("MyApp", "start Thread");
							 try {
								// After 10 seconds, or sooner if interrupted, the check below is
								// posted to the UI thread.
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							 runOnUiThread( new Runnable()  {
								 public void run()  {
									// The dialog appears only if no full swipe has set
									// cardDataFlag in the meantime.
									if(!cardDataFlag){
									CardswipeActivity.endLoad(CardswipeActivity.this);
									AlertDialog.Builder errorDlg = new AlertDialog.Builder( CardswipeActivity.this );
									// Not cancelable, so OK is the only way out and errorDataCount
									// is reset each time.
									errorDlg.setMessage(R.string.error_faulty_card);  errorDlg.setCancelable(false);
									errorDlg.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
											  
												@Override
												public void onClick(DialogInterface dialog,int which) {
													errorDataCount = 0;
													if(pairing){
														textView.setText(R.string.msg_swipe_on_large);
														setTextSize();
														btn_connect.setVisibility(View.GONE);
													}else if(!pairing){
														textView.setText(R.string.msg_connect);
														setTextSize();
														btn_connect.setVisibility(View.VISIBLE);
													}
												}
											  });
									mAlertDlg = errorDlg.create();
									//処理中に端末接続解除時にエラーメッセージを表示させない
									if(!onDisconnected){
											mAlertDlg.show();
									}
								}
								 }
							 });
						 }
					 });
					th.start();
				}
			}
			// A full swipe stops the timer and closes the reader before posting; a new helper is
			// created only in onClick.
			if(datas_base64.length() > 20){
				if(th != null){
					th.interrupt();
				}
				if(mIDTechHelper != null){
				    Log.d("MyApp", "cardswipe mIDTechHelper close22");
					mIDTechHelper.close();
					mIDTechHelper = null;
				}
				errorDataCount = 0;
				cardDataFlag = true; 
				RequestParams param = new RequestParams();
				SalesInfo salesinfo = super.getSalesInfo() ;
				Country country = salesinfo._country ;
				
				// The parameters come from the shared SalesInfo plus carddata; salesinfo._country
				// must be non-null for CountryId to be read.
				param.add("SalerId", salesinfo._updistributorid ) ;
				param.add("Token", salesinfo._token ) ;
				param.add("cdh", carddata) ;
				param.add("CountryId", country.CountryId) ;
				param.add("btmag", salesinfo._btmag);
				
				super.sendApi(this,"deccard/",param);
				
				if(mIDTechHelper != null){
				    Log.d("MyApp", "cardswipe mIDTechHelper close");
					mIDTechHelper.close();
					mIDTechHelper = null;
					super.onDestroy();
				}
			}
		}		
	}
 
	@Override
	public void onReceivedFailed(int funcType) {

		Log.d("MyApp", "cardswipe onReceivedFailed");
		
        // Every failure type shows the same toast.
        switch(funcType) {
            default:
                Toast.makeText(this, "Operation failed", Toast.LENGTH_SHORT).show();
                break;
        }
	}
	
	
	@Override
    public void onReceivedSuccess(int funcType) {
		Log.d("MyApp", "cardswipe onReceivedSuccess");
		
        switch(funcType) {
            default:
                break;
        }
	}
	
	
	@Override
	public void endApi(JSONObject result) throws JSONException ,FileNotFoundException {
		Log.d("MyApp", "cardswipe endApi");
		super.endLoad(this);
		String api_func = (String) result.get("api_func");

		
		// Only decCard and logout replies are handled; any other api_func just closes the loading
		// dialog.
		if (api_func.equals("decCard")){


			SalesInfo salesinfo = super.getSalesInfo();
			
			
			// An empty CardTypeValue skips the card-type comparison and goes straight to the next
			// screen.
			if(!result.getString("CardTypeValue").equals("")){
				
				// A type different from SalesInfo._cardTypeValue keeps the user on this screen
				// with an error dialog.
				if(!salesinfo._cardTypeValue.equals(result.getString("CardTypeValue"))){
					super.endLoad(this);
					AlertDialog.Builder errorDlg = new AlertDialog.Builder( this );
					errorDlg.setMessage(R.string.error_card_different); errorDlg.setPositiveButton("OK",
					        new DialogInterface.OnClickListener() {
					                @Override
					                public void onClick(DialogInterface dialog,int which) {
					    				if(pairing){
					    					textView.setText(R.string.msg_swipe_on_large);
					    					setTextSize();
					    					btn_connect.setVisibility(View.GONE);
					    				}else if(!pairing){
					    					textView.setText(R.string.msg_connect);
					    					setTextSize();
					    					btn_connect.setVisibility(View.VISIBLE);
					    				}
					                }
					        });
					mAlertDlg = errorDlg.create();
					mAlertDlg.show();
				}else{
					// ExistedHolderName arrives as a string and must parse as an integer,
					// otherwise NumberFormatException leaves endApi.
					existedHolderName = Integer.parseInt(result.getString("ExistedHolderName"));
					salesinfo._cardname = result.getString("HolderName");
					super.setSalesInfo( salesinfo );
					Intent intent = new Intent(CardswipeActivity.this, CardswipeSupportActivity.class);
					intent.putExtra("ExistedHolderName", existedHolderName);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					// finish removes this screen, so going back does not return to the swipe
					// prompt.
					finish();
	
				} 
			}else{
				salesinfo._cardname = result.getString("HolderName");
				existedHolderName = Integer.parseInt(result.getString("ExistedHolderName"));
				super.setSalesInfo( salesinfo );
				Intent intent = new Intent(CardswipeActivity.this, CardswipeSupportActivity.class);
				intent.putExtra("ExistedHolderName", existedHolderName);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				finish();
			}

		}else if(api_func.equals("logout") ){
	    	
		    Log.d("MyApp", "cardswipe logout");
		    
	    	// A logout reply returns to MainActivity and closes this screen.
	    	Intent intent = new Intent(this, MainActivity.class);
	    	startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);    
		    finish();
		}
	}
	
	@Override
	public void endApiNG(JSONObject result) throws JSONException ,FileNotFoundException {
		
		
		super.endLoad(this);
		AlertDialog.Builder errorDlg = new AlertDialog.Builder(CardswipeActivity.this);

		
		int return_code = result.getInt("return_code");
		msg_id = (String)result.get("msg");
		// getIdentifier returns 0 when no string resource has this name, so the raw id text is
		// shown instead; each "NUMBER" in it then becomes return_code, e.g. 12.
		int resid = getResources().getIdentifier(msg_id, "string", getPackageName());
		String msg=msg_id;
		if(resid > 0){
			msg = getResources().getString(resid);
		}
		msg = msg.replaceAll("NUMBER",String.valueOf(return_code));

		Log.d("MyApp", "NGMSG="+msg);
		errorDlg.setMessage(msg);
		errorDlg.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A sale-certification error opens MainActivity; any other error restores the
				// prompt for the current pairing state.
				if(msg_id.equals("API_ERROR_SALE_CERTIFICATION"))
				{
					Intent intent = new Intent(CardswipeActivity.this, MainActivity.class);
					startActivity(intent);
				}else{
					System.out.println("pairing = " + pairing);
					if(pairing){
						textView.setText(R.string.msg_swipe_on_large);
						setTextSize();
						btn_connect.setVisibility(View.GONE);
					}else if(!pairing){
						textView.setText(R.string.msg_connect);
						setTextSize();
						btn_connect.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		 
		 mAlertDlg = errorDlg.create();
		 mAlertDlg.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.main_logout_button, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == R.id.actionbar_logout_button) {
	        super.setLogOut(this);
	    } 
	    // true is returned for every item, so the event always counts as handled.
	    return true;
	}
	
	/**
	 * Must run after each setText: the large swipe prompt is drawn at 20, any other text at 14.
	 */
	public void setTextSize(){
		
	    if ( textView.getText().toString().equals( getResources().getText( R.string.msg_swipe_on_large ) ) ) {
	    	textView.setTextSize(20);
	    } else {
	    	textView.setTextSize(14);
	    }		
	}
	
	@Override
	public void loadErrorNetwork() {
		
		SuperActivity.endLoad(this);
		
		// The dialog's OK button restores the prompt according to pairing, like the other error
		// dialogs here.
		AlertDialog.Builder errorDlg = new AlertDialog.Builder(this);
		
		errorDlg.setTitle(getResources().getString(R.string.error_network_error,"通信エラー"));
		String msg = getResources().getString(R.string.error_network_error_msg,"サーバーが応答していません。");
		errorDlg.setMessage(msg);  errorDlg.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(pairing){
							textView.setText(R.string.msg_swipe_on_large);
							setTextSize();
							btn_connect.setVisibility(View.GONE);
						}else if(!pairing){
							textView.setText(R.string.msg_connect);
							setTextSize();
							btn_connect.setVisibility(View.VISIBLE);
						}
					}
				});
		mAlertDlg = errorDlg.create();
		mAlertDlg.show();
		Log.d("MyApp","取得失敗");
	}
	
}
