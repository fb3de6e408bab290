/*
 * Fills list rows from a list of Bank objects, putting each one's BankO1Name into the R.id.name
 * text view of the row layout given to the constructor.
 */
package com.lantafen.enagic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class BankAdapter extends ArrayAdapter<Bank>{

	// コンテキスト
	private Context _context;

	// 表示するID
	private int _textViewResourceId;
	// リスト
	private List<Bank> _banks;
	// 効率化のためのinflater
	private LayoutInflater _inflater;


	/**
	 * コンストラクタ
	 * @param context
	 * @param textViewResourceId
	 * @param banks
	 */
	public BankAdapter(Context context, int textViewResourceId, List<Bank> banks) {
		super(context, textViewResourceId, banks);
		_context = context;
		_textViewResourceId = textViewResourceId;
		_banks = banks;
		// The inflater is fetched once here and reused for every new row.
		_inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * 行のView値を取得する
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		// A recycled row is reused as it is and only its name text is replaced, so every field a
		// row shows must be set below.
		if (convertView != null) {
			view = convertView;
		} else {
			// With a null parent, the layout root's XML layout parameters are not applied.
			view = _inflater.inflate(_textViewResourceId, null);
		}

		// 対象行のものを取得する
		Bank bank = _banks.get(position);
		
		((TextView)view.findViewById(R.id.name)).setText(bank.BankO1Name);

		return view;
	}
}
