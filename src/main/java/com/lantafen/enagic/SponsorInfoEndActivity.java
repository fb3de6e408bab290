package com.lantafen.enagic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Closing screen after the update. The mode extra chooses the message, and the button goes to
 * start menu (StartMenuActivity).
 */
public class SponsorInfoEndActivity extends SuperActivity implements View.OnClickListener {
	private Button button1;
	AlertDialog mAlertDlg;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsorinfo_end);

        // Buttonのインスタンスを取得
        button1 = (Button)findViewById(R.id.button1);
        // これを書いてあげないと、クリック時のリスナー処理が動作しない
        button1.setOnClickListener(this);

		String mode = this.getIntent().getStringExtra("mode");
        TextView text1 = (TextView)findViewById(R.id.textView1);
		// Throws if started without a "mode" extra. Any mode other than "self" keeps the layout's
		// own text.
		if (mode.equals("self")){
	        text1.setText(getResources().getString(R.string.msg_shinsei_end,"申請が完了しました。"));
		}
        
    }
    @Override
    public void onClick(View v) {
        Log.v("tag", v.toString());
        if(v == button1){
        	// Starts the start menu without finishing this screen, so it stays on the back stack.
        	Intent myintent = new Intent(this,StartMenuActivity.class);
			startActivity(myintent);
        }
    }
 
     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
          // Inflate the menu; this adds items to the action bar if it is present.
          getMenuInflater().inflate(R.menu.main, menu);
          return true;
          }
}
