/*
 * Checks three screens and adapters using the inherited helpers: ReceiptActivity starts
 * CustomerActivity and finishes itself once its window gains focus; CardswipeActivity_BG, fed a
 * card track through a system property, starts CheckoutActivity and posts a
 * setSalesInfoWithSelectGoods sale when its connect button is clicked; and each bank adapter puts
 * its item's BankO1Name into the row's name view.
 */
package com.lantafen.enagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The screens and adapters that nothing in the app starts or uses yet. */
public class UnstartedScreensTest extends SalesFlow {

	@Test
	public void receiptShowsThenOpensCustomerEntry() {
		ReceiptActivity receipt = open(ReceiptActivity.class);
		receipt.onWindowFocusChanged(true);
		assertEquals("CustomerActivity", startedScreen(receipt));
		assertTrue(receipt.isFinishing());
	}

	@Test
	public void olderSwipeScreenOpensCheckoutOnASwipeAndPostsTheSaleOnAClick() {
		CustomerActivity customer = (CustomerActivity) sellForCash(0, CustomerActivity.class);
		System.setProperty("idtech.swipe", "%B4111111111111111^YAMADA/TARO^3012101?");
		try {
			CardswipeActivity_BG swipe = open(CardswipeActivity_BG.class);
			assertEquals("CheckoutActivity", startedScreen(swipe));
			swipe.onClick(swipe.findViewById(R.id.btn_connect));
			idle();
			// ApiServer stores the call name under "api" and numbers sales upward from one per
			// run, so the clicked sale is expected right after the sale whose key the customer
			// screen holds.
			assertEquals("setSalesInfoWithSelectGoods", server.stored("sale", customer.getSalesInfo()._salesautokey + 1).get("api"));
		} finally {
			// Cleared even on failure, so later tests see no swiped card.
			System.clearProperty("idtech.swipe");
		}
	}

	@Test
	public void bankAdaptersShowTheBankName() {
		Bank bank = new Bank();
		bank.BankO1Name = "Sakura Bank";
		BankChild branch = new BankChild();
		branch.BankO1Name = "Chiyoda";
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		BankAdapter banks = new BankAdapter(RuntimeEnvironment.getApplication(), R.layout.country_row, new ArrayList<Bank>(Arrays.asList(bank)));
		BankChildAdapter branches = new BankChildAdapter(RuntimeEnvironment.getApplication(), R.layout.country_row, new ArrayList<BankChild>(Arrays.asList(branch)));
		// A null recycled view is passed, with a real parent for the row's layout parameters.
		assertEquals("Sakura Bank", ((TextView) banks.getView(0, null, parent).findViewById(R.id.name)).getText().toString());
		assertEquals("Chiyoda", ((TextView) branches.getView(0, null, parent).findViewById(R.id.name)).getText().toString());
	}
}
