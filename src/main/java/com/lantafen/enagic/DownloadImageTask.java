/*
 * Loads a bitmap for an ImageView off the UI thread: it checks ImageCache first, caches what it
 * downloads, and then shows the image and hides the progress bar. It does this only if the view
 * still carries the tag it had when the task was created, so a reused view does not get an image
 * meant for another item.
 */
package com.lantafen.enagic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.URL;

class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private URL imageUrl;
	private ImageView imageView;
	private ProgressBar progress;
	private String tag;
	private Context context;

	/**
	 * コンストラクタ
	 * @param imageView　イメージ表示先
	 * @param progress　プログレスバー
	 * @param context　同期用コンテキスト
	 */
	public DownloadImageTask(ImageView imageView, ProgressBar progress,Context context) {
		this.imageView = imageView;
		this.progress = progress;
		this.context = context;
		// The tag is captured here; a view with no tag makes this throw NullPointerException.
		this.tag = imageView.getTag().toString();
	}

	/**
	 * このメソッド内で非同期で処理したい内容を書く
	 */
	@Override
	protected Bitmap doInBackground(String... params) {
		// Locking on the shared context lets only one task using that context fetch at a time.
		synchronized(context){
			Bitmap image = null;
			try {
				//キャッシュ確認
				image = ImageCache.getImage(params[0]);
				if(image == null){
					imageUrl = new URL(params[0]);
					Log.d("ListViewTest","imageUrl="+imageUrl);
					try (InputStream imageIs = imageUrl.openStream()) {
						image = BitmapFactory.decodeStream(imageIs);
					}

					//キャッシュ保存
					ImageCache.setImage(params[0],image);
				}

			} catch (Exception e) {
				Log.d("ListViewTest","画像読み込みタスクで例外発生：" + e.toString());
				// Any failure yields null, which onPostExecute skips, so the progress bar stays
				// visible.
				image = null;
			}

			// ここで戻り値を指定すると、onPostExecuteの引数になる
			return image;
		}
	}

	/**
	 * doInBackgroundが終了したあとに呼ばれる
	 * @param result ここにはdoInBackgrouundの返り値が入っている
	 */
	@Override
	protected void onPostExecute(Bitmap result) {
		// Tagの比較結果 = trueならセット
		if (tag.equals(imageView.getTag())) {
			// 非同期で読み込みが終了したらImageViewに設定
			if(result != null){
				Log.d("ListViewTest","ビューに画像をセット = "+imageUrl);
				imageView.setImageBitmap(result);
				progress.setVisibility(View.GONE);

				imageView.setVisibility(View.VISIBLE);
			}
		}

	}
}
