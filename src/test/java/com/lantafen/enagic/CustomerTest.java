/*
 * Robolectric tests of the customer entry screen, its confirmation and CustomerEndActivity. They
 * check which fields are required in each case, what ends up in SalesInfo and on the test server,
 * and which screen follows.
 */
package com.lantafen.enagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

public class CustomerTest extends SalesFlow {

	@Test
	public void customerEntryListsRanksAndPlacesAndGoesToTheConfirmation() {
		CustomerActivity customer = (CustomerActivity) sellForCash(0, CustomerActivity.class);
		// Four ranks are offered, and the other-address table starts hidden.
		assertEquals(4, ((Spinner) customer.findViewById(R.id.rank_spinner)).getCount());
		assertEquals(View.GONE, customer.findViewById(R.id.table_delyaddress).getVisibility());
		enterCustomer(customer);
		SalesInfo info = customer.getSalesInfo();
		assertEquals("Yamada Taro", info._distributorname);
		assertEquals("Chiyoda 1-1", info._distributoraddress1);
		assertEquals(1, info._deliverykbn);
		assertEquals(1, info._rank);
		// The logged-in seller is stored as the sponsor.
		assertEquals(JP_ID, info._sponser_distributorid);
	}

	@Test
	public void aTouchWithNothingFocusedAndAnEmptyPlaceListAreTaken() throws Exception {
		CustomerActivity customer = (CustomerActivity) sellForCash(0, CustomerActivity.class);
		assertNull(customer.getCurrentFocus());
		// The touch is reported as handled even when no view has focus.
		assertTrue(customer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));

		RadioGroup places = (RadioGroup) customer.findViewById(R.id.radiogroup_deliverykbn);
		// The group is emptied and its listener removed before the empty list arrives, so endApi
		// adds nothing and the group stays at -1, meaning no choice.
		places.removeAllViews();
		places.setOnCheckedChangeListener(null);
		places.clearCheck();
		customer.endApi(new JSONObject("{\"api_func\":\"getInvoicePlaceTypeList\",\"list\":[]}"));
		assertEquals(-1, places.getCheckedRadioButtonId());
	}

	@Test
	public void deliveryToAnotherAddressAsksForThatAddress() {
		CustomerActivity customer = (CustomerActivity) sellForCash(0, CustomerActivity.class);
		((RadioGroup) customer.findViewById(R.id.radiogroup_deliverykbn)).check(Integer.parseInt(string(R.string.DELIVERY_OTHER)));
		assertEquals(View.VISIBLE, customer.findViewById(R.id.table_delyaddress).getVisibility());
		type(customer, R.id.inputName, "Yamada Taro");
		type(customer, R.id.inputKana, "やまだ");
		type(customer, R.id.inputPost, "100-0001");
		type(customer, R.id.inputAddress1, "Chiyoda 1-1");
		click(customer, R.id.button1);
		// Messages follow field order: hiragana kana fails checkKana, then each required field of
		// the second address.
		assertEquals(string(R.string.error_kana, string(R.string.label_kana)) + "\n"
				+ string(R.string.error_required, string(R.string.label_name_2)) + "\n"
				+ string(R.string.error_required, string(R.string.label_d_post_2)) + "\n"
				+ string(R.string.error_required, string(R.string.label_d_address1_2)) + "\n"
				+ string(R.string.error_required, string(R.string.label_d_tel_2)), dialogText());

		// Katakana with a half-width space passes.
		type(customer, R.id.inputKana, "ヤマダ タロウ");
		type(customer, R.id.inputName_2, "Suzuki Hanako");
		type(customer, R.id.inputPost_2, "530-0001");
		type(customer, R.id.inputAddress1_2, "Kita-ku 2-2");
		type(customer, R.id.inputTel_2, "0661234567");
		click(customer, R.id.button1);
		CustomerConfirmActivity confirm = follow(customer, CustomerConfirmActivity.class);
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.table_delyaddress).getVisibility());
		assertEquals("Kita-ku 2-2", text(confirm, R.id.textAddress1_2));
	}

	@Test
	public void aSelfPurchaseNeedsNoAddress() {
		CustomerActivity customer = (CustomerActivity) sellForCash(0, CustomerActivity.class);
		((RadioGroup) customer.findViewById(R.id.salekbn)).check(R.id.radioSalekbn1);
		// A self purchase hides the customer's own address, so the name alone is enough.
		assertEquals(View.GONE, customer.findViewById(R.id.table_myaddress).getVisibility());
		type(customer, R.id.inputName, "Tanabe Haruka");
		click(customer, R.id.button1);
		CustomerConfirmActivity confirm = follow(customer, CustomerConfirmActivity.class);
		assertEquals(string(R.string.label_salekbn_self), text(confirm, R.id.textSalekbn));
		assertEquals(View.GONE, confirm.findViewById(R.id.table_myaddress).getVisibility());
	}

	@Test
	public void confirmingRegistersTheCustomerAndClearsTheCard() {
		CustomerConfirmActivity confirm = enterCustomer((CustomerActivity) sellForCash(0, CustomerActivity.class));
		assertEquals("1234567", text(confirm, R.id.textDistributorid));
		click(confirm, R.id.button1);
		follow(confirm, CustomerEndActivity.class);
		SalesInfo info = confirm.getSalesInfo();
		// Reads the customer the test server stored under this sale's key.
		Map<String, String> customer = server.stored("customer", info._salesautokey);
		assertEquals("Yamada Taro", customer.get("customername"));
		assertEquals("1", customer.get("placetype"));
		// Confirming leaves the card name empty in the stored SalesInfo.
		assertEquals("", info._cardname);
	}

	@Test
	public void customerEndGoesToRegistrationOrForASelfPurchaseToTheRankApplication() {
		SalesInfo info = new SalesInfo();
		// A default SalesInfo is stored first, so CustomerEndActivity starts from a known state.
		open(MainActivity.class).setSalesInfo(info);
		CustomerEndActivity end = open(CustomerEndActivity.class);
		click(end, R.id.button1);
		assertEquals("RegistrationActivity", startedScreen(end));

		info._salekbnself = true;
		// Saved through the open screen; the next click reads the flag from storage.
		end.setSalesInfo(info);
		click(end, R.id.button1);
		// getNextStartedActivity takes the intent off Robolectric's queue, which is why
		// startedScreen then finds nothing.
		Intent next = Shadows.shadowOf(end).getNextStartedActivity();
		assertEquals(SponsorInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("self", next.getStringExtra("mode"));
		assertNull(startedScreen(end));
	}
}
