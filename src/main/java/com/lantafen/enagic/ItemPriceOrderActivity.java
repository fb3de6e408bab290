/*
 * Lets the user enter a tax rate and a delivery fee for the item chosen on ItemActivity and shows
 * the resulting total as they type. The item and country come from the shared SalesInfo, and every
 * edit of either field reruns changeTotalPrice, which keeps the parsed delivery, tax and total in
 * fields. The button validates the input with SuperActivity's check helpers and asks for
 * confirmation. It then stores those fields in SalesInfo and opens the next screen. endApi handles
 * only the logout reply.
 */
package com.lantafen.enagic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemPriceOrderActivity extends SuperActivity implements View.OnClickListener{
	BigDecimal salespriceView;
	AlertDialog mAlertDlg;
	
	private Button	button1;
	TextView itemPrice;
	TextView textPrice;
	EditText tax;
	EditText delivery;
	/**
	 * The unrounded sales price used for the total; the truncated value is only shown.
	 */
	BigDecimal item_price;
	BigDecimal delivery_price;
	BigDecimal tax_value;
	String CountryCurrencySName;
	/**
	 * Last total computed by changeTotalPrice; the OK handler stores it as it is.
	 */
	BigDecimal total_price;
	BigDecimal my_tax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		super.setTitle(getResources().getString(R.string.page_item_tax, "page_item_tax"));
		setContentView(R.layout.activity_item_priceorder);
		
        Log.v("tag", "ItemPriceOrderActivity Start");
        
		button1 = (Button)findViewById(R.id.button1);
		button1.setOnClickListener(this);

		itemPrice = (TextView)findViewById(R.id.itemPrice);
		SalesInfo salesinfo = super.getSalesInfo();
		Item item = salesinfo._item;
		Country country = salesinfo._country;
		// The shown price is truncated to the country's decimals, while item_price keeps the full
		// value for the total.
		salespriceView = item.GoodsSalesPrice.setScale(country.NumberOfSignificantFigures,RoundingMode.FLOOR);
		itemPrice.setText(country.CountryCurrencySName + super.getPriceViewFormat2(salespriceView));
		item_price = item.GoodsSalesPrice;
		Log.d("item.GoodsSalesPrice = ",""+item.GoodsSalesPrice);
		CountryCurrencySName = country.CountryCurrencySName;

	    tax = (EditText)findViewById(R.id.tax);
	    //テンキー仕様の指定
	    tax.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	    // With the tax flag the item's own rate is filled in. The watcher is added only
	    // afterwards, so this does not trigger changeTotalPrice before textPrice is found.
	    if(super.getIsTax()){
	    	tax.setText(item.TaxPer);
	    }
	    
	    tax.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeTotalPrice();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

	    delivery = (EditText)findViewById(R.id.delivery);
	    //テンキー仕様の指定
	    delivery.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	    delivery.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeTotalPrice();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	    
	    // Hiding the row does not clear the field; an empty tax field counts as zero in the total.
	    if(super.getIsNoUseTax()){
	    	//税金項目非表示
	    	TableRow trTax = (TableRow)findViewById(R.id.tableRow_tax);
	    	trTax.setVisibility(View.GONE);
	    }
	    
	    // Usage-fee goods have no delivery row, and an empty delivery field counts as zero.
	    if(item.getIsUsageFee()){
		    TableRow trDelivery = (TableRow)findViewById(R.id.tableRow_delivery);
		    trDelivery.setVisibility(View.GONE);
	    }
	    
	    textPrice = (TextView)findViewById(R.id.textPrice);
	    
	    // Computes the first total once every view it reads has been found.
	    changeTotalPrice();
    }

    /**
     * Empty fields count as zero, then delivery plus item price is passed with the tax rate to
     * getMyPrice; e.g. price 1000, delivery "500" and tax "8" pass 1500 and 8. Text that is not a
     * number, such as a lone ".", throws inside the try, so the total and its shown text keep
     * their last values.
     */
    public void changeTotalPrice(){
		try{
			if(delivery.getText().toString().length()>0){
		    	delivery_price = new BigDecimal(delivery.getText().toString());
			}else{
		    	delivery_price = BigDecimal.ZERO;
			}
			if(tax.getText().toString().length()>0){
		    	tax_value = new BigDecimal(tax.getText().toString());
			}else{
		    	tax_value = BigDecimal.ZERO;
			}
	    	BigDecimal price = delivery_price.add(item_price);
	    	total_price = getMyPrice(price,tax_value);

	    	textPrice.setText(CountryCurrencySName + super.getPriceViewFormat2(total_price));
	    	
		}catch(Exception e){
			
			
		}

    }

    /**
     * checkStart runs before the field checks, and the confirmation dialog is shown only when
     * viewErrorMsg returns true afterwards.
     */
    public void onClick(View v) {
        Log.v("tag", v.toString());
    	if(v == button1){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		checkStart();

    		// Tax is checked only when it is in use, and its rate only after checkValueStr has
    		// passed.
    		if(!super.getIsNoUseTax()){
    			//税金ありの場合
				if(checkValueStr(tax, getResources().getString(R.string.label_tax), true, 0, 0)){
		        	checkTax(tax);
				}
    		}
    		
    		SalesInfo salesinfo = super.getSalesInfo();
    		Item item = salesinfo._item;
    		if(!item.getIsUsageFee()){
    			//月額利用料ではないの場合
    			if(checkValueStr(delivery, getResources().getString(R.string.label_delivery,"送料"), true, 0, 0)){
    				// A delivery fee of exactly "0" skips the price check; "0.0" is still checked.
    				if(!delivery.getText().toString().equals("0")){
			        	checkPrice(delivery, getResources().getString(R.string.label_delivery,"送料"));
    				}
    			}
    		}

    		if(viewErrorMsg()){
		    	builder.setMessage(getResources().getString(R.string.msg_checkout,"チェックアウトします。宜しいですか？"));


		    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		// OKボタン押下時のイベント
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
	                    SalesInfo salesinfo = getSalesInfo();
	                    Intent intent;
	                    Item item = salesinfo._item;
	        		   	// These are the values from the last successful changeTotalPrice, not a
	        		   	// fresh parse of the fields.
	        		   	salesinfo._salesprice = total_price;
	        		   	salesinfo._tax = tax_value;
	        		   	salesinfo._delivery = delivery_price;
		                ItemPriceOrderActivity.super.setSalesInfo(salesinfo);	        		   	
	        		   	
	                	// Same next-screen rule as ItemActivity: with re-consonance, usage-fee
	                	// goods go to InputActivity and others to PolicyActivity.
	                	if(getIsReConsonance()){
	                		if(item.getIsUsageFee()){
	                			intent = new Intent(ItemPriceOrderActivity.this,InputActivity.class);
	                		}else{
	                			intent = new Intent(ItemPriceOrderActivity.this,PolicyActivity.class);
	                		}
	                	}else{
	    	        	    intent = new Intent(ItemPriceOrderActivity.this,InputActivity.class);
	                	}
			        	startActivity(intent);
			    		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

	        	    }
		    	});

		    	builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {			 		            
     				public void onClick(DialogInterface dialog, int which) {	        		 	
 					}
 				});

		    	mAlertDlg = builder.create();
		    	mAlertDlg.show();
    		}
    	}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_logout_button, menu);
		return true;
	}

	/*
	 * メニューアイテムへのリスナー
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The logout item is handed to setLogOut; every item returns true.
		if (item.getItemId() == R.id.actionbar_logout_button) {
        	super.setLogOut(this);
		}

		return true;
	}

	/*
	 * APIの処理完了後イベントメッソド
	 */
	@Override
	public void endApi(JSONObject result) throws JSONException,
			FileNotFoundException {
		//定型処理
		String api_func = (String)result.get("api_func");
		// Only the logout reply is handled; it returns to the login screen.
		if(api_func.equals("logout")){
	        //ログインページへ戻る
	    	Intent intent = new Intent(ItemPriceOrderActivity.this,MainActivity.class);
			startActivity(intent);
		}
	}

}
