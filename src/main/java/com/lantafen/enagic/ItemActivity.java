/*
 * Shows the goods that can be sold in the sales country and lets the user pick one. onCreate posts
 * the country id to the getGoodsInfo/ API through sendApi, and the reply comes back in endApi.
 * endApi turns the reply's list into Item objects, binds them to the list view through
 * ItemAdapter, and wires up the footer button and the row listeners. Choosing a row writes the
 * item and mode into the SalesInfo shared through getSalesInfo and setSalesInfo, in tax mode also
 * the price and tax, then opens the next screen. The same endApi also receives the reply to the
 * logout request sent from the back-key dialog, and then returns to MainActivity.
 */
package com.lantafen.enagic;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品選択画面
 */
public class ItemActivity extends SuperActivity implements AdapterView.OnItemLongClickListener{

    static ArrayAdapter<String> adapter;
    static List<String> items = new ArrayList<String>();
	/**
	 * Logout confirmation dialog, built in onKeyDown when this screen was opened from
	 * MainActivity.
	 */
	AlertDialog mAlertDlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);
        
        RequestParams param = new RequestParams();
        SalesInfo salesinfo = super.getSalesInfo();
        // The country must already be set in SalesInfo; its id selects which goods the API
        // returns.
        param.put("countryid", salesinfo._country.CountryId );
		
        //定型形処理
		super.sendApi(this,"getGoodsInfo/",param);

        ActionBar actionbar = getActionBar();
		// The second argument is a format argument to getString, used only if the resource text
		// has a placeholder; it is not a fallback text.
		actionbar.setTitle(getResources().getString(R.string.page_item_select , "商品選択"));

    }

	/**
	 * Receives each API reply; the api_func field tells which request it answers, and a missing
	 * field or list throws JSONException out of this method.
	 */
	@Override
	public void endApi(JSONObject result) throws JSONException, FileNotFoundException {
		//定型処理
		String api_func = (String)result.get("api_func");
		if(!api_func.equals("logout")){
			JSONArray list = result.getJSONArray("list");
			// This local list of Item hides the static String list of the same name.
			ArrayList<Item> items = new ArrayList<Item>();

			for(int i=0;i<list.length();i++){
				JSONObject jsonObject = list.getJSONObject(i);
				Log.d("look_id",jsonObject.getString("GoodsId"));
				Log.d("look",jsonObject.getString("GoodsName"));
				
				Item item = new Item();
				item.GoodsId = jsonObject.getString("GoodsId");
				item.CountryId = jsonObject.getString("CountryId");
				item.GoodsBasicPrice = jsonObject.getString("GoodsBasicPrice");
				item.GoodsPricePrice = jsonObject.getString("GoodsPricePrice");
				// The sales price is parsed from its text into a BigDecimal so its decimals are
				// kept exactly, e.g. "1980.50" keeps scale 2; text that is not a number throws
				// NumberFormatException here.
				item.GoodsSalesPrice = new BigDecimal(jsonObject.getString("GoodsSalesPrice"));
				item.GoodsOrder  = jsonObject.getString("GoodsOrder");
				item.GoodsName = jsonObject.getString("GoodsName");
				item.GoodsEName = jsonObject.getString("GoodsEName");
				item.GoodsOEName2 = jsonObject.getString("GoodsOEName2");
				item.GoodsOEName = jsonObject.getString("GoodsOEName");
				item.GoodsOName = jsonObject.getString("GoodsOName");
				item.IsUsageFee = jsonObject.getInt("IsUsageFee");
				item.TaxPer = jsonObject.getString("TaxPer");
				item.BasicTax = jsonObject.getString("BasicTax");
				item.GeneralTax = jsonObject.getString("GeneralTax");
				item.SaleTax = jsonObject.getString("SaleTax");
				// Only the picture path is kept; ItemAdapter prefixes it with the API_URL resource
				// when it loads the image.
				item._imageurl = jsonObject.getString("GoodsPicture");

				items.add(item);
			}
	        SalesInfo salesinfo = super.getSalesInfo();
	        Country country = salesinfo._country;

			// The country gives the adapter its currency symbol and the number of decimals shown
			// for each price.
			ItemAdapter itemAdapter = new ItemAdapter(this,R.layout.item_row,items,country);

			ListView lv = (ListView) findViewById( R.id.itemlist );


    		LayoutInflater inflater = this.getLayoutInflater();


           	//フッタ追加
			View footer1 = inflater.inflate(R.layout.item_footer, null);
			// The footer is added before setAdapter, and each reply adds another footer to the
			// same list view. Its row is not selectable, so only its button reacts.
			lv.addFooterView(footer1, null, false);
			Button footer_button1 = (Button)footer1.findViewById(R.id.listViewFooter_button1);

			// The footer button switches SalesInfo to price mode and opens PriceOrderActivity
			// without choosing an item.
			footer_button1.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v) {
	                SalesInfo salesinfo = getSalesInfo();
	                salesinfo._mode = getResources().getString(R.string.SALE_MODE_PRICE);
		        	Intent intent = new Intent(ItemActivity.this,PriceOrderActivity.class);
		        	startActivity(intent);
		    		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	            }
	        });		

			lv.setAdapter(itemAdapter);
			lv.setScrollingCacheEnabled(false);
			lv.setTextFilterEnabled(true);
			// A row tap clears the image cache, records the item in SalesInfo in item mode and
			// moves on; the footer row is not selectable, so taps reach here only for goods rows.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {        		
	        	@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					//キャッシュのクリア
					ImageCache.clearCache();

	                SalesInfo salesinfo = getSalesInfo();

					Item item = (Item) parent.getItemAtPosition(position);
					
	                salesinfo._mode = getResources().getString(R.string.SALE_MODE_ITEM);
	                salesinfo._item = item;
	                ItemActivity.super.setSalesInfo(salesinfo);

	                // Without the tax flag the user enters tax and delivery on
	                // ItemPriceOrderActivity; with it, the price is computed here from the
	                // country's TaxPer and the next screen follows directly.
	                if(!getIsTax()){
	        		   	Intent intent = new Intent(ItemActivity.this,ItemPriceOrderActivity.class);
	                	startActivity(intent);
	            		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);	                	
	                }else{
	                	Country country = salesinfo._country;
		    		    BigDecimal salesprice = getMyPrice(item.GoodsSalesPrice,country.TaxPer);
		    		    // The computed price and the tax rate used are stored so that later
		    		    // screens read them from SalesInfo.
		    		    salesinfo._salesprice = salesprice;
		    		    salesinfo._tax = country.TaxPer;
		    		    ItemActivity.super.setSalesInfo(salesinfo);

		    		    Intent intent;
	                	// With the re-consonance flag, usage-fee goods go to InputActivity and
	                	// others to PolicyActivity; without it every item goes to InputActivity.
	                	// ItemPriceOrderActivity applies the same rule.
	                	if(getIsReConsonance()){
	                		if(item.getIsUsageFee()){
	                			intent = new Intent(ItemActivity.this,InputActivity.class);
	                		}else{
	                			intent = new Intent(ItemActivity.this,PolicyActivity.class);
	                		}
		                		
	                	}else{
	                		intent = new Intent(ItemActivity.this,InputActivity.class);
	                	}
			        	startActivity(intent);
			    		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	                }

	    		}
	    	});
	        // Moving the selection, for example with a keypad, clears the image cache just as a
	        // tap does.
	        lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					//キャッシュのクリア
					ImageCache.clearCache();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
	        });
			Log.d("MyApp","Item_end");
		}else{
	        //ログインページへ戻る
	    	Intent intent = new Intent(ItemActivity.this,MainActivity.class);
			// A logout reply sends the user back to the login screen.
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}    		
	}	

	/**
	 * Adds the logout button to the action bar; onOptionsItemSelected handles its tap.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_logout_button, menu);
		return true;
	}

	/**
	 * キーダウン時のイベント処理
    * @param keyCode	キーコード
    * @param event    イベント情報
    * @return          常にfalse
	*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //バックキー処理
    		String backActivity = getIntent().getStringExtra("backActivity");
    		// The backActivity extra tells which screen opened this one; without it the back key
    		// just closes this screen.
    		if(backActivity==null){
    			finish();
    		}else{
    			// When opened from MainActivity the back key does not go back but asks to log out;
    			// any other named caller just closes this screen.
    			if(backActivity.equals("MainActivity")){
            		//ログアウトのダイアログ表示
    		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		    	
    		    	String msg = getResources().getString(R.string.msg_logout,"ログアウトします。宜しいですか？");
    		    	
    		    	builder.setMessage(msg);
    		    	//OKボタン表示
    		    	builder.setPositiveButton(getResources().getString(R.string.btn_ok,"OK"), new DialogInterface.OnClickListener() {
    		    		// OKボタン押下時のイベント
    		    		@Override
    		    			public void onClick(DialogInterface dialog, int which) {
    		    			// Logging out sends the upline distributor id to logout/; the reply
    		    			// reaches endApi, which opens MainActivity.
    		    			RequestParams param = new RequestParams();
    		    			param.put("mdistributorid", getSalesInfo()._updistributorid);
    		    			sendApi(ItemActivity.this, "logout/", param);			
    		    		}
    		    	});
    		        	
    		    	// Cancel only closes the dialog and leaves the user on this screen.
    		    	builder.setNegativeButton( getResources().getString(R.string.btn_cancel,"キャンセル"),new DialogInterface.OnClickListener() {
     		            public void onClick(DialogInterface dialog, int which) {
     		            }
     		        });
    		    		
    		    	mAlertDlg = builder.create();
    			    	mAlertDlg.show();
    			}else{
    				finish();
    			}
    		}
        }
        return false;
    }
    
	


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	/*
	 * メニューアイテムへのリスナー
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The logout item is handed to setLogOut; true is returned for every item, so no menu item
		// falls through to default handling.
		if (item.getItemId() == R.id.actionbar_logout_button) {
			super.setLogOut(this);
		}

		return true;
	}

}
