package com.lantafen.enagic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

/**
 * Runs the app's screens under Robolectric against the API server replacement on API_URL's port.
 * Requests run at once on the calling thread; their replies come on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SalesFlow {

	protected static final String JP_ID = "1234567", JP_TEL = "09011112222";
	protected static final String US_ID = "7654321", US_TEL = "2125550123";
	protected static final String DE_ID = "2345678", DE_TEL = "4930123456";
	// positions in the server's country list and in the payment method list
	protected static final int JAPAN = 0, USA = 1, GERMANY = 2, CANADA = 3;
	protected static final int KEYED = 0, SWIPED = 1, CASH = 2;

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		// The port must match the one in API_URL, or the app's requests reach no server.
		server = ApiServer.start(18080);
		// AsyncTask work runs at once on the calling thread. Its results still go to the main
		// looper, so idle() must follow.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start, resume and visible. idle() then delivers
		// replies to requests made during those steps.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Opens the screen that the activity started last, which must be of the given class. */
	protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Reading the intent also removes it. If nothing was started, this is null and the next
		// line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	protected static String startedScreen(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Keeps only the text after the last dot, so "com.lantafen.enagic.MainActivity" or
		// ".MainActivity" becomes "MainActivity".
		return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst("^.*\\.", "");
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void clickRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// getChildAt counts only rows on screen, so the position must be visible. The position is
		// also passed as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	protected static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has shown or the latest one was closed.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	protected static void pressDialogButton(int which) {
		// The latest alert dialog must exist, or this throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	protected static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** Logs in on the login screen, as the "shopping" link leads there; returns that screen. */
	protected static MainActivity login(String id, String phone) {
		MainActivity main = open(MainActivity.class);
		type(main, R.id.mdistributorid, id);
		type(main, R.id.cellphoneno, phone);
		click(main, R.id.button1);
		return main;
	}

	/** Logs in and picks the country at that list position. */
	protected static ItemActivity chooseCountry(String id, String phone, int position) {
		CountrySelectActivity select = follow(login(id, phone), CountrySelectActivity.class);
		clickRow(select, R.id.countrylist, position);
		return follow(select, ItemActivity.class);
	}

	/** Logs in, picks a country and the goods at that position, and opens the next screen. */
	protected static <T extends Activity> T chooseGoods(String id, String phone, int country, int goods, Class<T> next) {
		ItemActivity items = chooseCountry(id, phone, country);
		clickRow(items, R.id.itemlist, goods);
		return follow(items, next);
	}

	/** Picks an item of the list dialog showing. */
	protected static void choose(int which) {
		// Acts on the latest alert dialog, which must be the list one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idle();
	}

	/** Sells the Japanese goods at that position for cash; returns the screen after checkout. */
	protected static Activity sellForCash(int goods, Class<? extends Activity> next) {
		InputActivity input = chooseGoods(JP_ID, JP_TEL, JAPAN, goods, InputActivity.class);
		click(input, R.id.btnSelect);
		choose(CASH);
		type(input, R.id.inputtel, "0312345678");
		type(input, R.id.inputemail, "buyer@example.com");
		click(input, R.id.button1);
		CheckoutActivity checkout = follow(input, CheckoutActivity.class);
		click(checkout, R.id.button1);
		return follow(checkout, next);
	}

	/** Fills the customer entry as a sale to another person and confirms it. */
	protected static CustomerConfirmActivity enterCustomer(CustomerActivity customer) {
		type(customer, R.id.inputName, "Yamada Taro");
		type(customer, R.id.inputKana, "ヤマダ タロウ");
		type(customer, R.id.inputPost, "100-0001");
		type(customer, R.id.inputAddress1, "Chiyoda 1-1");
		click(customer, R.id.button1);
		return follow(customer, CustomerConfirmActivity.class);
	}
}
