/*
 * Takes a cash sale on through customer entry to the distributor registration form, its confirm
 * screen, the signature pad and the end screen. It checks what the registration stores on the
 * local API server. register and fillAndConfirm chain the SalesFlow helpers so that each test
 * starts from the form with a fresh sale. pickBirth drives the date picker relative to the current
 * year, so the expected dates are computed rather than fixed. Some tests instead set a bare
 * SalesInfo through the login screen to reach the form for a country that needs an SSN or a
 * passport. The last test checks a rank application on a self purchase.
 */
package com.lantafen.enagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegistrationTest extends SalesFlow {

	/** Sells for cash, registers the customer and opens the distributor registration. */
	private static RegistrationActivity register() {
		// Goods 0 sold for cash ends on the customer screen, which the cast relies on.
		CustomerConfirmActivity confirm = enterCustomer((CustomerActivity) sellForCash(0, CustomerActivity.class));
		click(confirm, R.id.button1);
		CustomerEndActivity end = follow(confirm, CustomerEndActivity.class);
		click(end, R.id.button1);
		return follow(end, RegistrationActivity.class);
	}

	private static void pickBirth(RegistrationActivity registration, int yearsAgo) {
		click(registration, R.id.inputBirth);
		// The picker is taken as the latest dialog shown, so this must run straight after the
		// click.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January, so picking January 1 makes the age exactly yearsAgo on whatever day
		// the test runs.
		picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - yearsAgo, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static RegistrationConfirmActivity fillAndConfirm(RegistrationActivity registration) {
		type(registration, R.id.inputAname, "Yamada Taro");
		type(registration, R.id.inputAkana, "ヤマダ タロウ");
		type(registration, R.id.inputBankid, "Sakura Bank");
		type(registration, R.id.inputBankbranchid, "Chiyoda");
		type(registration, R.id.inputAnumber, "1234567");
		// A birth date must already be picked. The submit must move on to the confirm screen, or
		// follow fails.
		click(registration, R.id.button1);
		return follow(registration, RegistrationConfirmActivity.class);
	}

	@Test
	public void registrationTakesBirthBankAndAccountAndWarnsOfAnUnderAgeBuyer() {
		RegistrationActivity registration = register();
		pickBirth(registration, 19);
		RegistrationConfirmActivity confirm = fillAndConfirm(registration);
		SalesInfo info = confirm.getSalesInfo();
		// The birthday is kept as year/month/day with a zero-padded month and day.
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 19) + "/01/01", info._distributorbirthday_send);
		// A 19-year-old buyer gets the warning value held in the WARNING_INFO_OLD resource, while
		// a 40-year-old gets 0, as the next test shows.
		assertEquals(Integer.parseInt(string(R.string.WARNING_INFO_OLD)), info._warninginfo);
		assertEquals(1, info._accountitem);
		assertEquals("Sakura Bank", text(confirm, R.id.textBankid));
		// The SSN row stays hidden for this country.
		assertEquals(View.GONE, confirm.findViewById(R.id.tableRow_ssn).getVisibility());
	}

	@Test
	public void registrationConfirmOpensTheSignatureOrGoesBack() {
		RegistrationActivity registration = register();
		pickBirth(registration, 19);
		// A second pick replaces the first, which clears the under-age warning.
		pickBirth(registration, 40);
		RegistrationConfirmActivity confirm = fillAndConfirm(registration);
		assertEquals(0, confirm.getSalesInfo()._warninginfo);
		click(confirm, R.id.button1);
		Intent next = shadowOf(confirm).getNextStartedActivity();
		assertEquals(SignActivity.class.getName(), next.getComponent().getClassName());
		// The NEXT extra tells the signature screen where to go after signing.
		assertEquals("RegistrationEnd", next.getStringExtra("NEXT"));
		click(confirm, R.id.button2);
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void signingPostsTheRegistrationAndOpensTheEndScreen() {
		RegistrationActivity registration = register();
		pickBirth(registration, 40);
		fillAndConfirm(registration);
		// The sign screen is opened by hand with the same extra that the confirm button sends.
		Intent intent = new Intent(registration, SignActivity.class).putExtra("NEXT", "RegistrationEnd");
		SignActivity sign = open(SignActivity.class, intent);
		click(sign, R.id.button1);
		// Submitting an empty pad gives the signature error.
		assertEquals(string(R.string.error_sign), dialogText());

		View pad = sign.findViewById(R.id.signView);
		// Down, move and up at three points are stored as x,y pairs separated by spaces.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 40, 0));
		click(sign, R.id.button1);
		follow(sign, RegistrationEndActivity.class);
		Map<String, String> stored = server.stored("registration", sign.getSalesInfo()._salesautokey);
		assertEquals("10,20 30,40 50,40", stored.get("signrecieveinglog"));
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 40) + "/01/01", stored.get("distributorbirthday"));
		assertEquals("0", stored.get("warninginfo"));
		assertEquals("Sakura Bank", stored.get("accountbankid"));
	}

	@Test
	public void registrationEndReturnsToCountrySelectionAfterAboutThreeSeconds() {
		RegistrationEndActivity end = open(RegistrationEndActivity.class);
		// idleFor runs the main looper tasks that fall due within three seconds, which is when the
		// end screen moves on.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("CountrySelectActivity", startedScreen(end));

		end = open(RegistrationEndActivity.class);
		// Back is pressed before the delay runs out. Afterwards there is exactly one started
		// screen and the activity finishes, so back and the timer do not both start one.
		end.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("CountrySelectActivity", startedScreen(end));
		assertNull(startedScreen(end));
		assertTrue(end.isFinishing());
	}

	@Test
	public void anSsnCountryNeedsAnSsnThatIsNotZero() {
		SalesInfo info = new SalesInfo();
		info._country = new Country();
		info._country.IsSSN = 1;
		// Setting the SalesInfo through an opened login screen makes the registration screen
		// opened next use it.
		open(MainActivity.class).setSalesInfo(info);
		RegistrationActivity registration = open(RegistrationActivity.class);
		assertEquals(View.GONE, registration.findViewById(R.id.tableRow_pno).getVisibility());
		// 000 counts as zero, so the SSN error ends the message list.
		type(registration, R.id.inputSsn, "000");
		click(registration, R.id.button1);
		assertTrue(dialogText().endsWith(string(R.string.API_ERROR_SSN)));
	}

	@Test
	public void aPassportCountryNeedsThePassportNumber() {
		SalesInfo info = new SalesInfo();
		info._country = new Country();
		info._country.IsPassport = 1;
		open(MainActivity.class).setSalesInfo(info);
		RegistrationActivity registration = open(RegistrationActivity.class);
		// Submitting with the passport number empty ends the list with its required-field message.
		click(registration, R.id.button1);
		assertTrue(dialogText().endsWith(string(R.string.error_required, string(R.string.label_pno))));
	}

	@Test
	public void aSelfPurchaseAppliesForTheRankAndEndsAtTheStartMenu() {
		CustomerActivity customer = (CustomerActivity) sellForCash(0, CustomerActivity.class);
		SponsorInfoActivity sponsor = open(SponsorInfoActivity.class,
				new Intent(customer, SponsorInfoActivity.class).putExtra("mode", "self"));
		((android.widget.Spinner) sponsor.findViewById(R.id.rank_spinner)).setSelection(2);
		idle();
		click(sponsor, R.id.button1);
		// The application must be confirmed in a dialog before it is posted.
		assertEquals(string(R.string.msg_shinsei), dialogText());
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		SponsorInfoEndActivity end = follow(sponsor, SponsorInfoEndActivity.class);
		assertEquals("3", server.stored("rank", sponsor.getSalesInfo()._salesautokey).get("rank"));
		assertEquals(string(R.string.msg_shinsei_end), text(end, R.id.textView1));
		click(end, R.id.button1);
		assertEquals("StartMenuActivity", startedScreen(end));
	}
}
