/*
 * Lets the user enter a free sales price, a tax rate and remarks, and shows a live total in the
 * country's currency. Each edit to the price or tax field recomputes the total through getMyPrice,
 * and the result stays in fields. The button validates the inputs and asks for confirmation. On OK
 * it writes the last computed total, the tax rate and the remarks into the shared SalesInfo, then
 * moves to PolicyActivity or InputActivity. The menu offers logout, whose reply returns to
 * MainActivity.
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

import org.json.JSONException;
import org.json.JSONObject;

public class PriceOrderActivity extends SuperActivity implements View.OnClickListener {

    AlertDialog mAlertDlg;
    String CountryCurrencySName;

    /**
     * Last parsed price and tax rate and the resulting total; the OK handler in onClick stores
     * total_price and tax_value, so what gets saved is the most recent edit that parsed.
     */
    BigDecimal price;
    BigDecimal tax_value;
    BigDecimal total_price;
    BigDecimal my_tax;

    EditText tax;

    private Button button1;
    EditText salesprice;

    EditText salesremarks;
    TextView textPrice;

@Override    
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
super.setTitle(getResources().getString(R.string.page_price_select, "page_price_select"));
setContentView(R.layout.activity_priceorder);

button1 = (Button) findViewById(R.id.button1);
button1.setOnClickListener(this);

salesprice = (EditText) findViewById(R.id.salesprice);
salesprice.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        
// Both watchers recompute in onTextChanged, where getText already holds the new value, so the
// total follows every keystroke.
salesprice.addTextChangedListener(new TextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
             int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        changeTotalPrice();
    }
});
        

tax = (EditText) findViewById(R.id.tax);
tax.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

        
        
        tax.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                     int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
    			changeTotalPrice();
            }
        });
        
        

        SalesInfo salesinfo = super.getSalesInfo();
        Country country = salesinfo._country;

        // Pre-filling the tax field from the country's TaxPer counts as a text change and fires
        // the tax watcher.
        if (super.getIsTax()) {
            tax.setText(String.valueOf(country.TaxPer));
        }
        // Hiding the tax row pairs with onClick, which skips tax validation in the same case.
        if (super.getIsNoUseTax()) {
            TableRow t = (TableRow) findViewById(R.id.tableRow_tax);
            t.setVisibility(View.GONE);
        }
        
        salesremarks = (EditText) findViewById(R.id.salesremarks);
        
        textPrice = (TextView) findViewById(R.id.textPrice);
       
        // Kept once here and used as the prefix of the formatted total in changeTotalPrice.
        CountryCurrencySName = country.CountryCurrencySName;
    }

    public void changeTotalPrice(){
    	
    	try {
    		if(salesprice.getText().toString().length() > 0){
    			price = new BigDecimal(salesprice.getText().toString());
    		}else{
    			price = BigDecimal.ZERO;
    		}
    		if(tax.getText().toString().length() > 0){
    			tax_value = new BigDecimal(tax.getText().toString());
    		}else{
    			tax_value = BigDecimal.ZERO;
    		}
    		// getMyPrice combines the price with the tax rate; this result, not the typed price,
    		// is what checkout saves.
    		total_price = getMyPrice(price,tax_value);
            
            Log.v("tag","Total_price3 = " + total_price);
            
            textPrice.setText(CountryCurrencySName +  super.getPriceViewFormat2(total_price));
            Log.v("tag","Total_price4 = " + total_price);
            Log.v("tag","Total_price5 = " + super.getPriceViewFormat(total_price));
    	} catch (Exception e) {
    		
    	}
    	
    }


    
@Override    
public void onClick(View v) {
	
        Log.v("tag", v.toString()); 

if (v == button1) {

checkStart();
if (checkValueStr(salesprice, getResources().getString(R.string.label_price, "金額"), true, 0, 0)) {
	checkPrice(salesprice, getResources().getString(R.string.label_price, "金額"));
}
if (!super.getIsNoUseTax()) {
    if (checkValueStr(tax, getResources().getString(R.string.msg_tax, "消費税率"),
            true, 0, 0)) {
    	checkTax(tax);
    }
}

checkValueStr(salesremarks, getResources().getString(R.string.label_remarks, "備考"), true,
        0, 500);

// Nothing is written to SalesInfo until the user confirms the dialog; Cancel only closes it and
// leaves the screen as it was.
if (viewErrorMsg()) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getResources().getString(R.string.msg_checkout));
    builder.setPositiveButton("OK",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SalesInfo salesinfo = getSalesInfo();
                    // _salesprice receives total_price, the computed total, while _tax receives
                    // the rate as entered.
                    salesinfo._mode = getResources().getString(R.string.SALE_MODE_PRICE);
                    salesinfo._salesprice = total_price;
                    salesinfo._tax = tax_value;
                    salesinfo._salesremarks = salesremarks.getText().toString();

                    setSalesInfo(salesinfo);

                    Intent i;
                    if (getIsReConsonance()) {
                        i = new Intent(PriceOrderActivity.this, PolicyActivity.class);
                    }else{
                        i = new Intent(PriceOrderActivity.this, InputActivity.class);
                    }
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    /* message view OK btn*/
                    

                }
            });
    builder.setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    /* message view NG btn*/

                }
            });

    mAlertDlg = builder.create();

    mAlertDlg.show();
}


}
}



@Override
public boolean onCreateOptionsMenu(Menu menu) {

	getMenuInflater().inflate(R.menu.main_logout_button, menu);
	return true;
}
@Override
public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == R.id.actionbar_logout_button) {
	super.setLogOut(PriceOrderActivity.this);
    }
    return true;
}
@Override
public void endApi(JSONObject result) throws JSONException, FileNotFoundException {
	String api_func = (String) result.get("api_func");
	if (api_func.equals("logout")) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
}
}
