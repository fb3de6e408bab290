/*
 * Robolectric tests that walk SalesFlow's helpers from login through country choice, the goods
 * list and the price screens. They check which screen each choice opens and what SalesInfo holds
 * afterwards: the chosen country id, the taxed price, delivery, tax, remarks and sale mode.
 */
package com.lantafen.enagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Test;

/**
 * Inherits the login, screen-following, typing, clicking and dialog helpers used below, along with
 * the seller IDs and country positions.
 */
public class CountryGoodsTest extends SalesFlow {

	private static View row(SuperActivity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// A null convertView makes the adapter build a new row. idle() then runs pending work, so
		// the flag image the row requests can be found in ImageCache.
		View row = list.getAdapter().getView(position, null, list);
		idle();
		return row;
	}

	@Test
	public void countryListShowsFlagsAndOpensTheGoodsInTheCountrysLanguage() {
		CountrySelectActivity select = follow(login(JP_ID, JP_TEL), CountrySelectActivity.class);
		View japan = row(select, R.id.countrylist, JAPAN);
		assertEquals("Japan", ((TextView) japan.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, japan.findViewById(R.id.image).getVisibility());
		assertNotNull(ImageCache.getImage(string(R.string.API_URL) + "img/flag_jp.png"));

		clickRow(select, R.id.countrylist, CANADA);
		// Canada's row opens no screen.
		assertNull(startedScreen(select));
		clickRow(select, R.id.countrylist, JAPAN);
		ItemActivity items = follow(select, ItemActivity.class);
		assertEquals("商品選択", items.getActionBar().getTitle());
		// Choosing Japan stores country id "1".
		assertEquals("1", items.getSalesInfo()._country_select_id);
	}

	@Test
	public void theButtonPicksTheSellersOwnCountry() {
		CountrySelectActivity select = follow(login(US_ID, US_TEL), CountrySelectActivity.class);
		click(select, R.id.button1);
		follow(select, ItemActivity.class);
		// The button picks the seller's own country without a list click, and a US seller gets
		// "2".
		assertEquals("2", select.getSalesInfo()._country_select_id);
	}

	@Test
	public void backAsksThenLogsOutAndTheMenuItemLogsOutAtOnce() {
		CountrySelectActivity select = follow(login(JP_ID, JP_TEL), CountrySelectActivity.class);
		// The Back key asks before logging out, while the menu item below logs out without asking.
		select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(string(R.string.msg_logout), dialogText());
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("MainActivity", startedScreen(select));

		select = follow(login(JP_ID, JP_TEL), CountrySelectActivity.class);
		shadowOf(select).clickMenuItem(R.id.actionbar_logout_button);
		idle();
		assertEquals("MainActivity", startedScreen(select));
	}

	@Test
	public void goodsShowFlooredPricesAndATaxedItemGoesOnWithItsTaxIncludedPrice() {
		ItemActivity items = chooseCountry(JP_ID, JP_TEL, JAPAN);
		// Japan shows yen with no decimals. The taxed item goes straight to InputActivity, and
		// 429840 is 398000 with 8 percent added.
		assertEquals("\u00a5398,000", ((TextView) row(items, R.id.itemlist, 0).findViewById(R.id.price)).getText().toString());
		clickRow(items, R.id.itemlist, 0);
		assertEquals("InputActivity", startedScreen(items));
		assertEquals(new BigDecimal("429840"), items.getSalesInfo()._salesprice);

		// The stored SalesInfo is reset before switching sellers, so Japan's state cannot leak
		// into the German run.
		items.setSalesInfo(new SalesInfo());
		items = chooseCountry(DE_ID, DE_TEL, GERMANY);
		assertEquals("€1,234.56", ((TextView) row(items, R.id.itemlist, 1).findViewById(R.id.price)).getText().toString());
		clickRow(items, R.id.itemlist, 1);
		// Germany's item opens PolicyActivity instead of InputActivity.
		assertEquals("PolicyActivity", startedScreen(items));
		assertEquals(new BigDecimal("1469.13"), items.getSalesInfo()._salesprice);
	}

	@Test
	public void anUntaxedCountrysItemOpensTaxAndDeliveryAndTheFooterOpensFreePrice() {
		ItemActivity items = chooseCountry(US_ID, US_TEL, USA);
		clickRow(items, R.id.itemlist, 0);
		// An untaxed US item opens the tax and delivery screen, and the list footer opens the free
		// price screen.
		assertEquals("ItemPriceOrderActivity", startedScreen(items));
		items.findViewById(R.id.listViewFooter_button1).performClick();
		assertEquals("PriceOrderActivity", startedScreen(items));
	}

	@Test
	public void taxAndDeliveryTotalIsRecalculatedAndConfirmed() {
		ItemPriceOrderActivity order = chooseGoods(US_ID, US_TEL, USA, 0, ItemPriceOrderActivity.class);
		type(order, R.id.delivery, "19.50");
		type(order, R.id.tax, "10");
		assertEquals("$4,400.00", text(order, R.id.textPrice));
		click(order, R.id.button1);
		// Confirms the dialog shown after the total check passes.
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		follow(order, InputActivity.class);
		SalesInfo info = order.getSalesInfo();
		assertEquals(new BigDecimal("4400.00"), info._salesprice);
		assertEquals(new BigDecimal("19.50"), info._delivery);
		assertEquals(new BigDecimal("10"), info._tax);
	}

	@Test
	public void taxAndDeliveryAreChecked() {
		ItemPriceOrderActivity order = chooseGoods(US_ID, US_TEL, USA, 0, ItemPriceOrderActivity.class);
		type(order, R.id.tax, "101");
		type(order, R.id.delivery, "1.005");
		click(order, R.id.button1);
		// Tax is checked before delivery. "1.005" fails checkPrice's limit on decimals.
		assertEquals(string(R.string.error_tax) + "\n" + string(R.string.error_price, string(R.string.label_delivery)), dialogText());
	}

	@Test
	public void freePriceIsTotalledCheckedAndConfirmed() {
		ItemActivity items = chooseCountry(US_ID, US_TEL, USA);
		items.findViewById(R.id.listViewFooter_button1).performClick();
		PriceOrderActivity order = follow(items, PriceOrderActivity.class);
		type(order, R.id.salesprice, "100");
		type(order, R.id.tax, "5");
		click(order, R.id.button1);
		// Remarks are required for a free price, so the first click stops there.
		assertEquals(string(R.string.error_required, string(R.string.label_remarks)), dialogText());

		type(order, R.id.salesremarks, "Gift");
		// 100 plus 5 percent tax is shown as 105.00.
		assertEquals("$105.00", text(order, R.id.textPrice));
		click(order, R.id.button1);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		follow(order, InputActivity.class);
		SalesInfo info = order.getSalesInfo();
		// A free price sale is stored with the SALE_MODE_PRICE mode.
		assertEquals(string(R.string.SALE_MODE_PRICE), info._mode);
		assertEquals(new BigDecimal("105.00"), info._salesprice);
		assertEquals("Gift", info._salesremarks);
	}

	@Test
	public void agreeingToThePolicyOpensPayment() {
		PolicyActivity policy = chooseGoods(DE_ID, DE_TEL, GERMANY, 0, PolicyActivity.class);
		click(policy, R.id.button1);
		follow(policy, InputActivity.class);
	}
}
