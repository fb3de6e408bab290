/*
 * Draws each goods row of the item list: the name in Japanese or English by country id, the sales
 * price cut to the country's decimals with its currency symbol, and the picture fetched in the
 * background by DownloadImageTask while a progress bar shows. Two static helpers format a
 * BigDecimal price with thousands grouping.
 */
package com.lantafen.enagic;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ItemAdapter extends ArrayAdapter<Item> {
	private Context _context;
	private int _textViewResourceId;
	/**
	 * The same list given to the superclass; getView reads each row's item from it by position.
	 */
	private List<Item> _items;
	
	private LayoutInflater _inflater;
	private Country _country;

	/**
	 * Overwritten on every getView call, so it only holds the price of the last row drawn.
	 */
	BigDecimal salespriceView;

	/*
	 * コンストラクタ
	 */
	public ItemAdapter(Context context, int textViewResourceId, List<Item> items, Country country) {
		super(context, textViewResourceId, items);
		_context = context;
		_textViewResourceId = textViewResourceId;
			
		_items = items;
		_country = country;
		_inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		
		if (convertView != null) {
			view = convertView;
		}
		else {
			view = _inflater.inflate(_textViewResourceId, null);
		}
		
		Item item = _items.get(position);
		
		// Goods with the Japan country id show GoodsName; any other country id shows GoodsEName.
		if (item.CountryId.equals(_context.getResources().getString(R.string.COUNTRYID_JP)) ){
			((TextView)view.findViewById(R.id.name)).setText(item.GoodsName);
		}else{
			((TextView)view.findViewById(R.id.name)).setText(item.GoodsEName);
		}
		// FLOOR truncates instead of rounding: 1980.567 with two decimals shows 1980.56, and with
		// zero decimals 1980.
		salespriceView = item.GoodsSalesPrice.setScale(_country.NumberOfSignificantFigures,RoundingMode.FLOOR);
		((TextView)view.findViewById(R.id.price)).setText(_country.CountryCurrencySName + (getPriceViewFormat2(salespriceView)));
				
		
		ImageView imageview = (ImageView)view.findViewById(R.id.image);
		ProgressBar waitbar = (ProgressBar)view.findViewById(R.id.waitbar);
		
		//画像の読み込みが終わるまでプログレスバー表示
		waitbar.setVisibility(View.VISIBLE);
		// The image view stays hidden while the progress bar shows; both are reset each time a
		// recycled row is reused.
		imageview.setVisibility(View.GONE);
		
		//画像読み込み処理
		String img_url = _context.getResources().getString(R.string.API_URL) + item._imageurl ;
		
		try{
			Log.d("ListViewTest",position + "の画像読み込みを開始");
			
			//画像URLをタグに保持
			imageview.setTag(img_url);
			DownloadImageTask imgtask = new DownloadImageTask(imageview, waitbar, _context);
			// A new download starts on every getView call, also when a recycled row is redrawn on
			// scroll.
			imgtask.execute(img_url);	            	
			
		}catch(Exception e){
			Log.d("ListViewTest",position + "の画像読み込みに失敗");
		}		
		
		return view;
	}	
	
	
	//小数点以下が0の場合、小数点ごと非表示にする
	public static String getPriceViewFormat(BigDecimal price){
	 	// String.valueOf gives the BigDecimal's own text; "%1$,3d" groups thousands and pads to at
	 	// least three characters, so 5 becomes "  5" and 1980 becomes "1,980".
	 	String val = String.valueOf(price);
		int point = val.indexOf(".");
		String num;
		if(point == -1){
			//.がない場合の通常処理(整数のみ)
			num = String.format("%1$,3d", Long.parseLong(val));
		}else{
			String numDecimal = val.substring(point+1);
			String numDigit = val.substring(0,point);
			// Decimals that are all zero are dropped: 1980.00 shows "1,980", while 1980.50 shows
			// "1,980.50".
			if(Long.parseLong(numDecimal) == 0){
				//小数点以下が0の場合
				num = String.format("%1$,3d", Long.parseLong(numDigit));			
			}else{
				num = String.format("%1$,3d", Long.parseLong(numDigit))+"."+numDecimal;			
			}
		}			
	 	return num;
	}

	//整数部を3桁区切りにし、小数点以下はそのまま表示する
	public static String getPriceViewFormat2(BigDecimal price){
	 	String val = String.valueOf(price);
		int point = val.indexOf(".");
		String num;
		if(point == -1){
			//.がない場合の通常処理(整数のみ)
			num = String.format("%1$,3d", Long.parseLong(val));
		}else{
			String numDecimal = val.substring(point+1);
			String numDigit = val.substring(0,point);
			// Unlike getPriceViewFormat, zero decimals stay: 1980.00 shows "1,980.00".
			num = String.format("%1$,3d", Long.parseLong(numDigit))+"."+numDecimal;
		}			
	 	return num;
	}
}
