/*
 * Launches the app the way a host would and reports what its first screen shows. The loop pumps
 * the main looper only while a progress dialog is showing. After that, the page the WebView last
 * loaded is fetched directly and its text is printed. The server is stopped in the finally block,
 * so the port is freed even when a step throws.
 */
package com.lantafen.enagic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import apiserver.ApiServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (mvn -Pstart test): does the host's part. It starts the API server replacement on
 * localhost, launches the manifest's launcher activity under Robolectric, lets the main loop run
 * until the screen's request has been answered, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start(18080);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// asSubclass throws ClassCastException if the launcher class is not an Activity.
			Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume, as a real launch would.
			Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
			// At most 200 rounds of a 50 ms sleep, about ten seconds. The sleep gives the request
			// time to be answered, and idle() then runs the callbacks posted to the main thread.
			for (int i = 0; i < 200 && loading(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}

			System.out.println("Screen:  " + screen.getSimpleName());
			System.out.println("Title:   " + activity.getTitle());
			WebView webView = (WebView) activity.findViewById(R.id.webview);
			String url = shadowOf(webView).getLastLoadedUrl();
			System.out.println("WebView: " + url);
			InputStream in = new URL(url).openStream();
			// The "\A" delimiter makes the Scanner return the whole stream as a single token.
			String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			System.out.println(page.replaceAll("<a href=\"([^\"]*)\">", "[$1] ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
			Dialog dialog = ShadowDialog.getLatestDialog();
			// ProgressDialog is itself an AlertDialog, so a progress dialog still showing after
			// the wait is printed here too.
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				System.out.println("Dialog:  " + shadowOf((AlertDialog) dialog).getMessage());
			}
		} finally {
			server.stop();
		}
	}

	private static boolean loading() {
		// The shown dialogs include ones already dismissed, so isShowing decides.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}
}
