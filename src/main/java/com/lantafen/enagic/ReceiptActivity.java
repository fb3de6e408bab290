/*
 * Shows a receipt screen and then moves on: once the window gains focus it waits three seconds and
 * opens CustomerActivity.
 */
package com.lantafen.enagic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

public class ReceiptActivity extends SuperActivity {
 
	AlertDialog mAlertDlg; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle(getResources().getString(R.string.page_receipt, "page_receipt"));
		setContentView(R.layout.activity_receipt); 
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only move on when the receipt screen has gained focus
        if (!hasFocus) {
            return;
        }
        // Show the receipt screen briefly before moving on
    	try {
    	    Thread.sleep(3000); 
    	} catch (InterruptedException e) {
    		
    	}

    	next();

    }
	


	/**
	 * finish removes the receipt from the back stack, so Back from CustomerActivity does not land
	 * here and the focus handler cannot run again for this instance.
	 */
	public void next(){
    	Intent i = new Intent(ReceiptActivity.this, CustomerActivity.class);
    	startActivity(i);
    	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    	finish();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
