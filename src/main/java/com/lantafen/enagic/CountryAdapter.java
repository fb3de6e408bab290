/*
 * List adapter that shows each Country as a row with its name and an image downloaded from the API
 * host. getView reuses a recycled row or inflates the given layout, then fills in the name. It
 * shows the progress bar in place of the image and hands the image URL to DownloadImageTask.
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

import java.util.List;

public class CountryAdapter extends ArrayAdapter<Country> {

	private Context _context;
	private int _textViewResourceId;
	/**
	 * The same list given to ArrayAdapter, so positions in getView index the adapter's items.
	 */
	private List<Country> _countrys;
	private LayoutInflater _inflater;

	public CountryAdapter(Context context, int textViewResourceId, List<Country> countrys) {
		super(context, textViewResourceId, countrys);

		this._context = context;
		this._textViewResourceId = textViewResourceId;
		this._countrys = countrys;
		this._inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;

		if(convertView != null) {
			row = convertView;
		} else {
			row = this._inflater.inflate(this._textViewResourceId, null);
		}

		Country country = this._countrys.get(position);

		// 名前セット
		TextView nameTextView = (TextView)row.findViewById(R.id.name);
		nameTextView.setText(country.CountryName);

		// イメージセット
		ImageView imageview = (ImageView) row.findViewById(R.id.image);
		ProgressBar waitbar = (ProgressBar) row.findViewById(R.id.waitbar);
		waitbar.setVisibility(View.VISIBLE);
		// Every call resets a reused row to the waiting state before a new download starts.
		imageview.setVisibility(View.GONE);

		// The URL is the API_URL resource followed by the country's _imageurl path.
		final String img_urlstr = _context.getResources().getString(R.string.API_URL) + country._imageurl;

		try {
			Log.d("ListViewTest", position+"の画像読み込みを開始");
			// The view is tagged with the URL it is loading before the task starts.
			imageview.setTag(img_urlstr);
			DownloadImageTask imagetask = new DownloadImageTask(imageview, waitbar, this._context);
			 imagetask.execute(img_urlstr);
		} catch(Exception e) {
			// A failure to start the download is only logged, and the row is returned with the
			// progress bar still shown.
			Log.d("ListViewTest", position+"の画像読み込みに失敗");
		}

		return row;
	}
}
