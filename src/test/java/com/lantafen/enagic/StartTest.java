/*
 * Opens the start menu through drps links and checks which screen or web page each link leads to.
 * It also checks that an app older than the server's minimum version is sent to the download page,
 * both from the start menu and from the login. link builds a view intent aimed at the start menu,
 * and page reads the URL last loaded into a screen's web view.
 */
package com.lantafen.enagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import apiserver.ApiServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends SalesFlow {

	private static Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri), RuntimeEnvironment.getApplication(), StartMenuActivity.class);
	}

	private static String page(SuperActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void startMenuClearsTheCountryShowsItsPageAndOpensLoginFromItsLink() {
		SalesInfo info = new SalesInfo();
		// A country choice set beforehand lets the test see that the start menu clears it.
		info._country_select_id = "1";
		open(MainActivity.class).setSalesInfo(info);

		// The shopping link shows the start page and goes on to the login screen with no dialog.
		StartMenuActivity menu = open(StartMenuActivity.class, link("drps://shopping"));
		assertNull(menu.getSalesInfo()._country_select_id);
		assertEquals(string(R.string.START_MENU_URL), page(menu));
		assertNull(dialogText());
		assertEquals("MainActivity", startedScreen(menu));
	}

	@Test
	public void shopListLinkShowsTheShopListPage() {
		StartMenuActivity menu = open(StartMenuActivity.class, link("drps://list"));
		ShopListActivity shops = follow(menu, ShopListActivity.class);
		assertEquals(string(R.string.SHOP_LIST_URL), page(shops));
	}

	@Test
	public void anOldVersionIsSentToTheDownloadPage() throws Exception {
		server.stop();
		Path data = Files.createTempFile("apidata", ".txt");
		// The server is restarted on a copy of its data with the minimum version raised above the
		// app's 1.0, which the download link carries as myver.
		Files.write(data, new String(Files.readAllBytes(Paths.get(ApiServer.DEFAULT_DATA)), "UTF-8")
				.replace("MinVersion=1.0", "MinVersion=9.0").getBytes("UTF-8"));
		server = ApiServer.start(18080, data.toString());
		String download = string(R.string.APL_DOWNLOAD_URL) + "?myver=1.0";

		StartMenuActivity menu = open(StartMenuActivity.class);
		assertEquals(string(R.string.API_ERROR_VERSION), dialogText());
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Confirming the version dialog starts a view of the download URL.
		assertEquals(download, shadowOf(menu).getNextStartedActivity().getDataString());

		// Logging in is refused in the same way and leads to the same download URL.
		MainActivity main = login(JP_ID, JP_TEL);
		assertEquals(string(R.string.API_ERROR_VERSION), dialogText());
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(download, shadowOf(main).getNextStartedActivity().getDataString());
	}
}
