/*
 * Lets ArrayAdapter build or reuse each row, then overwrites that row's text with the converter's
 * display string for the item at its position. This applies to both the closed spinner and its
 * drop-down list.
 */
package com.lantafen.enagic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * An ArrayAdapter whose rows and drop-down rows show the converter's text for each item.
 */
public class KeyValueArrayAdapter<T> extends ArrayAdapter<T> {

	private Converter<T> _converter;

	public KeyValueArrayAdapter(Context context, int resource, Converter<T> converter) {
		super(context, resource);
		_converter = converter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setText(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setText(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * The cast needs the view from the superclass to be a TextView, which holds when the layout
	 * resource given to the constructor is a plain text row.
	 */
	private View setText(View view, int position) {
		((TextView) view).setText(_converter.toDisplayString(getItem(position)));
		return view;
	}
}
