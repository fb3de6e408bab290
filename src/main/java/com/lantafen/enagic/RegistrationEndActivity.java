package com.lantafen.enagic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

public class RegistrationEndActivity extends SuperActivity  implements Animation.AnimationListener {

    AlertDialog mAlertDlg;
    private Button button1;
    private Button button2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setTitle(getResources().getString(R.string.page_registration_end,"page_registration_end"));

		setContentView(R.layout.activity_registration_end);
		
		//一定時間後に国選択画面へ遷移する
		splashAnimation();
		
	}
	
	 /*
     * スプラッシュ画面のアニメーション表示
     */
    private void splashAnimation() {
    	// From 1 to 1 the view does not change; the animation only works as a timer, ending about
    	// 2.8 seconds later (2000 ms offset plus 800 ms).
    	AlphaAnimation alphaanime = new AlphaAnimation(1, 1);
    	alphaanime.setStartOffset(2000); // 動作開始までの時間

        // アニメの時間間隔
        alphaanime.setDuration(800);
        // 最後の状態を維持する
        alphaanime.setFillAfter(true);
        // リスナーセット
        alphaanime.setAnimationListener(this);

        // Animationの適用
        TextView textView1=(TextView)findViewById(R.id.textView1);
        textView1.startAnimation(alphaanime);
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // アニメーションが終わった時の処理
        // Back has already opened country selection and finished this screen.
        if (isFinishing()) {
        	return;
        }
    	Intent intent = new Intent(getApplication(), CountrySelectActivity.class);
		// finish() removes this screen so Back from country selection does not come back here.
		startActivity(intent);
        finish();
    }
    
    //Activity上で物理 key を押したときのイベント
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         
    	// Back opens country selection at once and finishes this screen, so the pending animation
    	// does not open it again.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		Intent intent = new Intent(this, CountrySelectActivity.class);
    		startActivity(intent);
    		finish();
    	}
    	return false;
    }
	
    @Override
    public void onAnimationRepeat(Animation animation) {
        // アニメーションの繰り返し時の処理
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // アニメーション実行時の処理
    }
    

    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	
}
