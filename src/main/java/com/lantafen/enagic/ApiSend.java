/*
 * Runs one HTTP POST off the main thread for a SuperActivity screen and hands the JSON reply back
 * to that screen. doInBackground takes the URL from the "path" entry and the body from "param",
 * trims the reply and returns it, or null on any failure. onPostExecute, back on the UI thread,
 * ends the loading dialog and routes the parsed "result" object to endApi, endApiNG,
 * loadErrorNetwork or loadErrorMsg on the same activity.
 */
package com.lantafen.enagic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiSend extends AsyncTask<HashMap<String, Object>, Void, String>
{
	/**
	 * Screen that receives every callback; it is also the Context for the dialogs built here.
	 */
	private SuperActivity superactivity;
	/**
	 * Value of result.mode from the latest reply, set in onPostExecute.
	 */
	private String mode;
	public ApiSend(SuperActivity _superactivity) {
		superactivity = _superactivity;
	}

	protected void onPreExecute()
	{
		
	}

	@Override
	protected String doInBackground(HashMap<String,Object>... object)
	{
		// Only the first map is read; any further arguments are ignored.
		Map<String, Object> data = object[0];

		if(data.get("path")!=null)
			Log.d("ApiSend", "path=" + data.get("path"));
		
		String s_url = (String)data.get("path");
		Log.d("MyApp", "URL="+data.get("path"));
		try {
		    HttpURLConnection uc = (HttpURLConnection)new URL(s_url).openConnection();
			
			// Both timeouts are 120000 ms, i.e. two minutes to connect and two minutes for each
			// read.
			uc.setConnectTimeout(120000);
			uc.setReadTimeout(120000);
			// Enabling output makes HttpURLConnection send the request as a POST, and
			// getOutputStream below opens the connection.
			uc.setDoOutput(true);
			uc.setRequestProperty("User-Agent", "@IT java-tips URLConnection");
			uc.setRequestProperty("Accept-Language", "ja");

			//POSTメソッド
			OutputStream os = uc.getOutputStream();
			PrintStream ps = new PrintStream(os);
			
			String s_param = null;
			if (data.get("param")!=null){
				s_param = data.get("param").toString();
			}

			ps.print(s_param);
			// Closing the stream ends the request body; the reply is read only after this.
			ps.close();
			
			InputStream is = uc.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String s_current;
			String s = "";
			String s_mode = "mode";
			// Becomes 1 at the first line containing "mode" and is never reset, so lines are
			// joined without line breaks from there on; for the lines "<br>" and
			// {"result":{"mode":"OK"}} only the second is returned.
			int i_contentflag = 0;

			// "mode" を含む行以降のみを応答として連結する
			while((s_current = reader.readLine()) != null) {
				System.out.println(s_current);
				if(s_current.indexOf(s_mode)!=-1)i_contentflag=1;
				if(i_contentflag==1)s += s_current;
			}
			System.out.println(s);
			reader.close();
			
			return s;
		} catch (MalformedURLException mue) {
			System.err.println("Invalid URL format: " + s_url);
		} catch (IOException ioe) {
			System.err.println("Can't connect to " + s_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after any exception; the null reply makes onPostExecute report a network error.
		return null;
	}

	protected void onPostExecute(String response)
	{
		// The loading dialog goes before the screen's callback runs.
		SuperActivity.endLoad(superactivity);
		if(response==null){
			//マシントラブル
			superactivity.loadErrorNetwork();
			
		}else{
			Log.d("onPostExecute", "response="+response);
			try {
				JSONObject json = new JSONObject(response);
				// JSONObject.get throws JSONException when "result" or "mode" is missing, which
				// lands in the catch below and shows the system error message.
				JSONObject result = (JSONObject) json.get("result");
				Log.d("Result=", result.toString());
				mode = (String)result.get("mode");
				Log.d("MyApp", "mode="+mode);
				// Only "NG" and "OK" trigger a callback; any other mode leaves the screen with
				// just the loading dialog closed.
				if(mode.equals("NG"))
				{
					// An exception from the screen's handler is shown in a system error dialog,
					// kept in superactivity.mAlertDlg, whose OK button only closes it.
					try{
						superactivity.endApiNG(result);
					}catch(Exception e){
						AlertDialog.Builder errorDlg = new AlertDialog.Builder(superactivity);
						
						errorDlg.setTitle(superactivity.getResources().getString(R.string.error_system_error,"システムエラー"));
						String msg = e.toString();
						errorDlg.setMessage(msg);  errorDlg.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								});
						superactivity.mAlertDlg = errorDlg.create();
						superactivity.mAlertDlg.show();						
					}
				}
				if(mode.equals("OK")){
					// Same error dialog as the NG branch, for failures inside endApi.
					try{
						superactivity.endApi(result);
					}catch(Exception e){
					
						AlertDialog.Builder errorDlg = new AlertDialog.Builder(superactivity);
						errorDlg.setTitle(superactivity.getResources().getString(R.string.error_system_error,"システムエラー"));
						String msg = e.toString();
					errorDlg.setMessage(msg);  errorDlg.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								});
						superactivity.mAlertDlg = errorDlg.create();
						superactivity.mAlertDlg.show();
					}
				}
			} catch (JSONException e) {
				Log.d("MyApp", "Error"+e.toString());
				superactivity.loadErrorMsg(superactivity.getResources().getString(R.string.error_system_error,"システムエラー"));
				e.printStackTrace();
			}
		}
	}
}
