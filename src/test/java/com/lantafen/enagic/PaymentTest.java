/*
 * Pays for goods chosen in Japan by keyed card, swiped card and cash. The tests check the form
 * checks, the card reader path, the checkout screen and what the local API server stores for each
 * sale. payFor and swipe chain the SalesFlow helpers up to the input or swipe screen. swipe feeds
 * the reader through the idtech.swipe system property, which unplugReader clears after each test
 * so that a track cannot carry into the next one. Stored sales are read back from the server by
 * the sales key that the checkout screen holds.
 */
package com.lantafen.enagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class PaymentTest extends SalesFlow {

	/**
	 * Swipe track used by the swipe tests; variants with the name left out or cut short are
	 * written inline.
	 */
	private static final String VISA_SWIPE = "%B4111111111111111^YAMADA/TARO^3012101?";

	@After
	public void unplugReader() {
		System.clearProperty("idtech.swipe");
	}

	/**
	 * Returns the input screen with the payment method picked from the list dialog and the buyer's
	 * phone and email filled in, but not yet submitted. goods and method are list positions such
	 * as KEYED or SWIPED.
	 */
	private static InputActivity payFor(int goods, int method) {
		InputActivity input = chooseGoods(JP_ID, JP_TEL, JAPAN, goods, InputActivity.class);
		click(input, R.id.btnSelect);
		choose(method);
		type(input, R.id.inputtel, "0312345678");
		type(input, R.id.inputemail, "buyer@example.com");
		return input;
	}

	/**
	 * which is a position in the card company list dialog. In aCardOfAnotherTypeIsRefused,
	 * position 1 does not match the swiped card.
	 */
	private static void chooseCardType(InputActivity input, int which) {
		click(input, R.id.input_card_company);
		choose(which);
	}

	/** Opens the swipe screen with the card type at that position chosen, and swipes. */
	private static CardswipeActivity swipe(int cardType, String track) {
		InputActivity input = payFor(0, SWIPED);
		chooseCardType(input, cardType);
		click(input, R.id.button1);
		CardswipeActivity swipe = follow(input, CardswipeActivity.class);
		// The track is set before the connect click, which is when these tests expect the swipe to
		// be taken.
		System.setProperty("idtech.swipe", track);
		click(swipe, R.id.btn_connect);
		return swipe;
	}

	@Test
	public void keyedCardPaymentIsCheckedAndGoesToCheckout() {
		InputActivity input = payFor(0, KEYED);
		// Choosing KEYED shows the row that holds the typed card fields.
		assertEquals(View.VISIBLE, input.findViewById(R.id.tableRow1).getVisibility());
		chooseCardType(input, 0);
		type(input, R.id.inputcardno, "4111111111111111");
		// Year 2099 keeps this expiry in the future whenever the test runs.
		type(input, R.id.inputexym, "12/2099");
		type(input, R.id.inputcardname, "TARO YAMADA");
		type(input, R.id.inputcvv, "123");
		click(input, R.id.button1);
		follow(input, CheckoutActivity.class);
		SalesInfo info = input.getSalesInfo();
		assertEquals("513", info._settleseg);
		assertEquals("1", info._cardTypeValue);
		assertEquals("4111111111111111", info._cardno);
	}

	@Test
	public void keyedCardFieldsAreChecked() {
		InputActivity input = payFor(0, KEYED);
		chooseCardType(input, 0);
		// Each value breaks one rule: the number is under 13 digits, the expiry is past, the name
		// is not in Latin letters, the CVV is under 3 digits and the email lacks a domain suffix.
		// The dialog lists the five messages in this field order.
		type(input, R.id.inputcardno, "411111");
		type(input, R.id.inputexym, "1/2001");
		type(input, R.id.inputcardname, "山田");
		type(input, R.id.inputcvv, "12");
		type(input, R.id.inputemail, "buyer@example");
		click(input, R.id.button1);
		assertEquals(string(R.string.error_min_length, string(R.string.label_cardno), 13) + "\n"
				+ string(R.string.error_expiration, string(R.string.label_expiration)) + "\n"
				+ string(R.string.error_cardname) + "\n"
				+ string(R.string.error_min_length, string(R.string.label_cvv), 3) + "\n"
				+ string(R.string.error_email), dialogText());
	}

	@Test
	public void swipedCardIsDecodedAndGoesToTheSecurityCode() {
		CardswipeActivity swipe = swipe(0, VISA_SWIPE);
		CardswipeSupportActivity support = follow(swipe, CardswipeSupportActivity.class);
		assertEquals("1234T5678", support.getSalesInfo()._btmag);
		assertEquals("YAMADA/TARO", support.getSalesInfo()._cardname);
		// This row shows only when the track carries no name, as in
		// securityCodeAndMissingNameAreAskedBeforeCheckout.
		assertEquals(View.GONE, support.findViewById(R.id.tableRow1).getVisibility());
	}

	@Test
	public void aCardOfAnotherTypeIsRefused() {
		CardswipeActivity swipe = swipe(1, VISA_SWIPE);
		// A card type that differs from the swiped card gives an error, and no next screen starts.
		assertEquals(string(R.string.error_card_different), dialogText());
		assertNull(startedScreen(swipe));
	}

	@Test
	public void theMenuLogsOutOfTheSwipeScreenAndClosesIt() {
		InputActivity input = payFor(0, SWIPED);
		chooseCardType(input, 0);
		click(input, R.id.button1);
		CardswipeActivity swipe = follow(input, CardswipeActivity.class);
		shadowOf(swipe).clickMenuItem(R.id.actionbar_logout_button);
		idle();
		assertEquals("MainActivity", startedScreen(swipe));
		assertTrue(swipe.isFinishing());
	}

	@Test
	public void anUnreadableCardShowsTheServersCode() {
		swipe(0, "this is no card track at all");
		// The server's code for an unreadable track, -5, takes the place of NUMBER in the message.
		assertEquals(string(R.string.API_ERROR_CARD_DATA).replace("NUMBER", "-5"), dialogText());
	}

	@Test
	public void aShortSwipeIsAFaultyCardAfterTenSeconds() throws Exception {
		// A cut-off track leaves the loading dialog up. Joining the screen's th thread waits until
		// it gives up, which the test name puts at ten seconds, and idle then runs the faulty-card
		// dialog it posted to the main looper.
		CardswipeActivity swipe = swipe(0, "%B41");
		assertEquals(string(R.string.msg_loading), dialogText());
		swipe.th.join();
		idle();
		assertEquals(string(R.string.error_faulty_card), dialogText());
	}

	@Test
	public void securityCodeAndMissingNameAreAskedBeforeCheckout() {
		// The track's name field is empty, so the name must be typed along with the CVV.
		CardswipeSupportActivity support = follow(swipe(0, "%B4111111111111111^^3012101?"), CardswipeSupportActivity.class);
		assertEquals(View.VISIBLE, support.findViewById(R.id.tableRow1).getVisibility());
		click(support, R.id.button1);
		assertEquals(string(R.string.error_required, string(R.string.label_cvv)) + "\n"
				+ string(R.string.error_required, string(R.string.label_cardname)), dialogText());
		type(support, R.id.inputcvv, "123");
		type(support, R.id.inputcardname, "TARO YAMADA");
		click(support, R.id.button1);
		CheckoutActivity checkout = follow(support, CheckoutActivity.class);
		// The CVV is shown masked as three asterisks.
		assertEquals("***", text(checkout, R.id.textCvv));
		click(checkout, R.id.button1);
		follow(checkout, CustomerActivity.class);
		// server.stored returns the fields the API received under this sale's key, so the check
		// covers what was posted, not what was displayed.
		Map<String, String> sale = server.stored("sale", checkout.getSalesInfo()._salesautokey);
		assertEquals("4111111111111111", sale.get("card_cardno"));
		assertEquals("TARO YAMADA", sale.get("cardname"));
	}

	@Test
	public void checkoutMasksTheCardPostsTheSaleAndKeepsItsNumber() {
		// Reuses the keyed test to leave a checkout-ready SalesInfo in place. Checkout is opened
		// afresh because that test's follow already took the started intent.
		keyedCardPaymentIsCheckedAndGoesToCheckout();
		CheckoutActivity checkout = open(CheckoutActivity.class);
		assertEquals("****************", text(checkout, R.id.textCardno));
		// The price shows the yen sign, a no-break space and thousands grouping, while the stored
		// salesprice is the same amount unformatted.
		assertEquals("\u00a5 429,840", text(checkout, R.id.textPrice));
		click(checkout, R.id.button1);
		follow(checkout, CustomerActivity.class);
		Map<String, String> sale = server.stored("sale", checkout.getSalesInfo()._salesautokey);
		assertEquals("setSalesInfoWithSelectGoods", sale.get("api"));
		assertEquals("101", sale.get("goodsid"));
		assertEquals("429840", sale.get("salesprice"));
	}

	@Test
	public void aFreePriceSaleIsPostedAsAPayment() {
		ItemActivity items = chooseCountry(JP_ID, JP_TEL, JAPAN);
		// The footer button leads to a free price order instead of a listed item.
		items.findViewById(R.id.listViewFooter_button1).performClick();
		PriceOrderActivity order = follow(items, PriceOrderActivity.class);
		type(order, R.id.salesprice, "5000");
		type(order, R.id.salesremarks, "Repair");
		click(order, R.id.button1);
		// The order must be confirmed in a dialog before the input screen opens.
		pressDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		InputActivity input = follow(order, InputActivity.class);
		click(input, R.id.btnSelect);
		choose(CASH);
		type(input, R.id.inputtel, "0312345678");
		type(input, R.id.inputemail, "buyer@example.com");
		click(input, R.id.button1);
		CheckoutActivity checkout = follow(input, CheckoutActivity.class);
		// Paying by cash hides the card type row.
		assertEquals(View.GONE, checkout.findViewById(R.id.tableRowCardType).getVisibility());
		click(checkout, R.id.button1);
		follow(checkout, CustomerActivity.class);
		Map<String, String> sale = server.stored("sale", checkout.getSalesInfo()._salesautokey);
		assertEquals("setSalesInfoWithPayment", sale.get("api"));
		// The stored price is 5400, not the 5000 typed, while the remarks pass through unchanged.
		assertEquals("5400", sale.get("salesprice"));
		assertEquals("Repair", sale.get("salesremarks"));
	}

	@Test
	public void aUsageFeeSaleGoesBackToCountrySelection() {
		// Goods at position 2 lead back to country selection after checkout, where goods at
		// position 0 lead to the customer screen.
		sellForCash(2, CountrySelectActivity.class);
	}
}
