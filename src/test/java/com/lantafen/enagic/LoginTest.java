/*
 * Drives the login screen against the local API server and checks where each login leads. A first
 * login goes to country selection, and a later one goes straight to the goods once a country was
 * chosen. Form errors are listed in one dialog, server and network failures show their messages,
 * and a session still open leads to the logout screen. startedScreen and follow each take the next
 * started intent off the launching activity, so each intent can be read only once.
 */
package com.lantafen.enagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;

public class LoginTest extends SalesFlow {

	@Test
	public void loginOpensCountrySelection() {
		MainActivity main = login(JP_ID, JP_TEL);
		assertEquals("CountrySelectActivity", startedScreen(main));
		SalesInfo info = main.getSalesInfo();
		assertEquals(JP_ID, info._updistributorid);
		assertEquals("1", info._countryid);
		assertTrue(info._token.length() > 0);
	}

	@Test
	public void afterACountryWasChosenLoginGoesStraightToItsGoods() {
		// The country chosen here survives the action bar logout, which the second login relies
		// on.
		ItemActivity items = chooseCountry(US_ID, US_TEL, USA);
		shadowOf(items).clickMenuItem(R.id.actionbar_logout_button);
		idle();
		assertEquals("MainActivity", startedScreen(items));

		MainActivity main = login(US_ID, US_TEL);
		// The intent is read directly rather than through follow, so its backActivity extra can be
		// checked.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ItemActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("MainActivity", next.getStringExtra("backActivity"));
		assertEquals("USA", main.getSalesInfo()._country.CountryName);
	}

	@Test
	public void formErrorsAreListedInOneDialog() {
		// The empty ID and the three-digit phone fail two checks, and both messages appear in
		// field order in one dialog, joined by a newline.
		MainActivity main = login("", "123");
		assertEquals(string(R.string.error_required, string(R.string.label_distributorid_info)) + "\n"
				+ string(R.string.error_min_length, string(R.string.label_cellphoneno), 5), dialogText());
		assertEquals(null, startedScreen(main));
	}

	@Test
	public void aWrongPhoneShowsTheServersMessage() {
		login(JP_ID, "09099999999");
		assertEquals(string(R.string.API_ERROR_LOGIN), dialogText());
	}

	@Test
	public void serverDownShowsTheNetworkError() throws Exception {
		// The server is restarted on the same port so that stopServer in SalesFlow still has a
		// running server to stop after this test.
		server.stop();
		login(JP_ID, JP_TEL);
		assertEquals(string(R.string.error_network_error_msg), dialogText());
		server = apiserver.ApiServer.start(18080);
	}

	@Test
	public void aStaleSessionIsLoggedOutOnTheLogoutScreen() {
		login(JP_ID, JP_TEL);
		// The first login leaves a session open, so this second login with the same ID is refused.
		MainActivity main = login(JP_ID, JP_TEL);
		assertEquals(string(R.string.API_ERROR_LOGGED_IN), dialogText());
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);

		// Confirming the dialog opens the logout screen, whose button ends the old session so that
		// a fresh login succeeds.
		LogoutActivity logout = follow(main, LogoutActivity.class);
		assertEquals(string(R.string.msg_still_login, JP_ID), text(logout, R.id.textView1));
		click(logout, R.id.button1);
		follow(logout, MainActivity.class);
		assertEquals("CountrySelectActivity", startedScreen(login(JP_ID, JP_TEL)));
	}
}
