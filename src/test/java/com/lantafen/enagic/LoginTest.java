package com.lantafen.enagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends SalesFlow {

	@Test
	public void loginOpensCountrySelection() {
		MainActivity main = login("1234567", "09011112222");
		assertEquals("CountrySelectActivity", startedScreen(main));
		SalesInfo info = main.getSalesInfo();
		assertEquals("1234567", info._updistributorid);
		assertEquals("1", info._countryid);
		assertTrue(info._token.length() > 0);
	}
}
