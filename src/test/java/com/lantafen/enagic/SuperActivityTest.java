/*
 * Tests the checks, price rules and reply handling that the screens share, calling them on a login
 * screen whose country uses two decimals. check puts text into a bare EditText and sends it to the
 * named check, or to checkValueStr when given "required,min,max" or "optional,min,max". marked
 * tells whether the field's background was set to the error colour. Errors gather between
 * checkStart and viewErrorMsg, which shows them all in one dialog. Replies are tested through a
 * small HTTP server on port 18081, whose body each step sets through reply.
 */
package com.lantafen.enagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The rules that the screens rest on: form checks, prices, and the handling of server replies. */
public class SuperActivityTest extends SalesFlow {

	private MainActivity screen;
	private EditText field;

	@Before
	public void openScreen() {
		SalesInfo info = new SalesInfo();
		info._country = new Country();
		// Two decimals here, which the price test later lowers to zero.
		info._country.NumberOfSignificantFigures = 2;
		screen = open(MainActivity.class);
		screen.setSalesInfo(info);
		field = new EditText(screen);
		// checkStart begins an empty error list before each test's checks.
		screen.checkStart();
	}

	private boolean check(String text, String check) {
		field.setText(text);
		if (check.equals("price")) {
			return screen.checkPrice(field, "Price");
		} else if (check.equals("tax")) {
			return screen.checkTax(field);
		} else if (check.equals("email")) {
			return screen.checkEmail(field);
		} else if (check.equals("kana")) {
			return screen.checkKana(field, "Kana");
		} else if (check.equals("expiry")) {
			return screen.checkExym(field, "Expiry");
		} else if (check.equals("cardname")) {
			return screen.checkCardName(field);
		}
		String[] bounds = check.split(",");
		// Bounds of 0,0 leave the length open: 123456789 passes as required,0,0.
		return screen.checkValueStr(field, "ID", bounds[0].equals("required"), Integer.parseInt(bounds[1]), Integer.parseInt(bounds[2]));
	}

	private boolean marked() {
		return field.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) field.getBackground()).getColor() == screen.getResources().getColor(R.color.error);
	}

	@Test
	public void valueChecksMarkTheFieldAndListEveryMessageInOneDialog() {
		// An ideographic space and a plain space count as blank, so a required field fails and is
		// marked.
		assertFalse(check("\u3000 ", "required,0,0"));
		assertTrue(marked());
		// An empty optional field passes despite its minimum length.
		assertTrue(check("", "optional,3,7"));
		assertFalse(check("12", "optional,3,7"));
		assertFalse(check("12345678", "required,3,7"));
		// Surrounding spaces are trimmed before the length check, and a passing check clears the
		// mark.
		assertTrue(check(" 1234567 ", "required,3,7"));
		assertFalse(marked());
		assertTrue(check("123456789", "required,0,0"));
		// viewErrorMsg returns false while errors are queued and shows them one per line in the
		// order found, here required, then min, then max.
		assertFalse(screen.viewErrorMsg());
		assertEquals(string(R.string.error_required, "ID") + "\n" + string(R.string.error_min_length, "ID", 3) + "\n"
				+ string(R.string.error_max_length, "ID", 7), dialogText());

		screen.checkStart();
		assertTrue(screen.viewErrorMsg());
		assertFalse(screen.checkRequired(" \u3000"));
		assertEquals("a b", screen.removeBlank("\u3000 a b \u3000"));
	}

	@Test
	public void priceTaxEmailKanaAndCardNameChecks() {
		// Zero, more decimals than the country's two, and non-numbers are refused as prices.
		assertFalse(check("0", "price"));
		assertFalse(check("1.005", "price"));
		assertFalse(check("abc", "price"));
		assertTrue(check("12.50", "price"));
		// A tax of 100.5 or -1 is refused, while 0 is allowed.
		assertFalse(check("100.5", "tax"));
		assertFalse(check("-1", "tax"));
		assertTrue(check("0", "tax"));
		assertFalse(check("buyer@example", "email"));
		assertTrue(check("buyer@example.com", "email"));
		// Kana must be katakana; a full-width space and the long-vowel mark are accepted.
		assertFalse(check("やまだ", "kana"));
		assertTrue(check("ヤマダ\u3000タロー", "kana"));
		assertFalse(check("太郎", "cardname"));
		assertTrue(check("TARO YAMADA", "cardname"));
	}

	@Test
	public void expiryMayNotBeBeforeThisMonthAndBirthMustBeOldEnough() {
		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH) + 1;
		int year = now.get(Calendar.YEAR);
		assertTrue(check(month + "/" + year, "expiry"));
		// The month before the current one, wrapping to December of last year in January, is
		// refused, as is month 13.
		assertFalse(check((month == 1 ? 12 : month - 1) + "/" + (month == 1 ? year - 1 : year), "expiry"));
		assertFalse(check("13/2099", "expiry"));

		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		now.add(Calendar.YEAR, -20);
		// Born exactly twenty years ago today meets a minimum age of 20, but a day later does not.
		assertTrue(screen.checkBirth(field, format.format(now.getTime()), 20));
		now.add(Calendar.DATE, 1);
		assertFalse(screen.checkBirth(field, format.format(now.getTime()), 20));
	}

	@Test
	public void pricesAreTaxedFlooredToTheCountrysDecimalsAndFormatted() {
		// 1234.567 × 1.19 = 1469.13473, floored to the country's two decimals gives 1469.13.
		assertEquals(new BigDecimal("1469.13"), screen.getMyPrice(new BigDecimal("1234.567"), new BigDecimal("19")));
		SalesInfo info = screen.getSalesInfo();
		info._country.NumberOfSignificantFigures = 0;
		screen.setSalesInfo(info);
		// With zero decimals, 1200 × 1.08 = 1296 exactly.
		assertEquals(new BigDecimal("1296"), screen.getMyPrice(new BigDecimal("1200"), new BigDecimal("8")));
		// getPriceViewFormat drops decimals that are all zero and keeps the others, while
		// getPriceViewFormat2 shows two decimals either way.
		assertEquals("1,500", screen.getPriceViewFormat(new BigDecimal("1500.00")));
		assertEquals("1,500.50", screen.getPriceViewFormat(new BigDecimal("1500.50")));
		assertEquals("1,500.00", screen.getPriceViewFormat2(new BigDecimal("1500.00")));
	}

	/** A screen that records the OK replies it gets. */
	public static class Recorder extends SuperActivity {
		/**
		 * The last OK reply; it stays null until endApi is called.
		 */
		JSONObject ok;

		@Override
		public void endApi(JSONObject result) {
			ok = result;
		}
	}

	private static String reply;

	/**
	 * The path aims ApiSend at the echo server. execute runs at once on the executor that
	 * SalesFlow installs, and idle delivers the reply on the main looper.
	 */
	private static void post(SuperActivity activity) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("path", "http://localhost:18081/echo/");
		new ApiSend(activity).execute(map);
		idle();
	}

	@Test
	public void repliesGoToEndApiEndApiNgOrAnErrorDialog() throws Exception {
		HttpServer echo = HttpServer.create(new InetSocketAddress("localhost", 18081), 0);
		echo.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] body = reply.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		echo.start();
		try {
			Recorder recorder = open(Recorder.class);
			// Text before the JSON is skipped, and the OK result reaches endApi.
			reply = "<p>before</p>\n{\"result\":{\"mode\":\"OK\",\n\"api_func\":\"echo\"}}";
			post(recorder);
			assertEquals("echo", recorder.ok.getString("api_func"));
			assertNull(dialogText());

			// An NG msg that names a string resource shows that string, while "Card declined"
			// below is shown as sent.
			reply = "{\"result\":{\"mode\":\"NG\",\"return_code\":-1,\"msg\":\"API_ERROR_LOGIN\"}}";
			post(recorder);
			assertEquals(string(R.string.API_ERROR_LOGIN), dialogText());
			reply = "{\"result\":{\"mode\":\"NG\",\"return_code\":-9,\"msg\":\"Card declined\"}}";
			post(recorder);
			assertEquals("Card declined", dialogText());

			// A body with no JSON gives the system error dialog.
			reply = "<html>maintenance</html>";
			post(recorder);
			assertEquals(string(R.string.error_system_error), dialogText());
		} finally {
			// The echo server is stopped even when an assertion fails, which frees port 18081.
			echo.stop(0);
		}
	}
}
