/*
 * Base class of the screens. The sale in progress passes between screens as one serialized
 * SalesInfo in private storage: each read loads the whole file and each write replaces it. sendApi
 * shows a single shared loading dialog and hands the URL and parameters to ApiSend. endApi and
 * endApiNG are the reply hooks, and subclasses override endApi and switch on its "api_func". Form
 * checks collect messages between checkStart and viewErrorMsg and colour the failing fields.
 */
package com.lantafen.enagic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every screen: the SalesInfo that the screens hand on, the server calls, the country
 * flags and prices, and the form checks.
 */
public class SuperActivity extends Activity {

	/**
	 * One file in the app's private files directory, shared by every screen.
	 */
	private static final String SALESINFO_FILE = "salesinfo.dat";

	// The one loading dialog, shown while a request is out.
	private static ProgressDialog loadDialog;

	/**
	 * Holds the most recent dialog from showDialog; each new dialog replaces the reference.
	 */
	public AlertDialog mAlertDlg;

	/**
	 * Messages gathered by the check methods; checkStart replaces the list rather than clearing
	 * it.
	 */
	private ArrayList<String> errorMsgs = new ArrayList<String>();

	// ========================================================
	// SalesInfo, kept in the app's private storage so each screen reads what the ones before
	// it stored

	public SalesInfo getSalesInfo() {
		// Any failure, such as a file not written yet or an object that does not deserialize,
		// yields a new SalesInfo, so callers never get null.
		try {
			ObjectInputStream in = new ObjectInputStream(openFileInput(SALESINFO_FILE));
			try {
				return (SalesInfo) in.readObject();
			} finally {
				// Closed in finally, so the stream is also released when readObject throws.
				in.close();
			}
		} catch (Exception e) {
			return new SalesInfo();
		}
	}

	public void setSalesInfo(SalesInfo salesinfo) {
		try {
			// MODE_PRIVATE replaces the file. A caller changing one field must first read the
			// whole object with getSalesInfo, as SignActivity does.
			ObjectOutputStream out = new ObjectOutputStream(openFileOutput(SALESINFO_FILE, MODE_PRIVATE));
			try {
				out.writeObject(salesinfo);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A write failure is only shown in a dialog; the caller is not told.
			loadErrorMsg(e.toString());
		}
	}

	// ========================================================
	// Server calls

	public void sendApi(SuperActivity activity, String api, RequestParams param) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The API_URL resource followed by the endpoint, e.g. "logout/".
		map.put("path", getResources().getString(R.string.API_URL) + api);
		map.put("param", param);
		startLoad(activity);
		new ApiSend(activity).execute(map);
	}

	public static void startLoad(Activity activity) {
		// The field is static and shared by all screens, so dismissing any earlier dialog first
		// keeps at most one on screen.
		endLoad(activity);
		loadDialog = new ProgressDialog(activity);
		loadDialog.setMessage(activity.getResources().getString(R.string.msg_loading, "通信中..."));
		// Not cancelable, so Back cannot close it while a request is out.
		loadDialog.setCancelable(false);
		loadDialog.show();
	}

	public static void endLoad(Activity activity) {
		if (loadDialog != null) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// Set to null so a second endLoad does nothing.
			loadDialog = null;
		}
	}

	/**
	 * Does nothing by default; screens that send requests override it.
	 */
	public void endApi(JSONObject result) throws JSONException, FileNotFoundException {
	}

	public void endApiNG(JSONObject result) throws JSONException, FileNotFoundException {
		String msg = (String) result.get("msg");
		// getIdentifier returns 0 when msg names no string resource, and the server text is then
		// shown as is. When msg does name a resource, e.g. "error_network_error", that resource's
		// localized text replaces it.
		int resid = getResources().getIdentifier(msg, "string", getPackageName());
		if (resid > 0) {
			msg = getResources().getString(resid);
		}
		showDialog(null, msg);
	}

	public void loadErrorNetwork() {
		showDialog(getResources().getString(R.string.error_network_error, "通信エラー"),
				getResources().getString(R.string.error_network_error_msg, "サーバーが応答していません。"));
	}

	public void loadErrorMsg(String msg) {
		showDialog(null, msg);
	}

	public void setLogOut(SuperActivity activity) {
		RequestParams param = new RequestParams();
		// Logs out the ID saved as _updistributorid in the stored SalesInfo.
		param.put("mdistributorid", getSalesInfo()._updistributorid);
		sendApi(activity, "logout/", param);
	}

	private void showDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		// A null listener means OK just closes the dialog.
		builder.setPositiveButton("OK", null);
		mAlertDlg = builder.create();
		mAlertDlg.show();
	}

	// ========================================================
	// App and country

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string stands for a missing package entry.
			return "";
		}
	}

	public void setLocale(String lang) {
		Locale locale = new Locale(lang);
		// setDefault also changes the default locale used by formatting and parsing that don't
		// name one.
		Locale.setDefault(locale);
		// The app's resources carry the language to the next screens, this screen's to itself.
		updateLocale(getApplicationContext().getResources(), locale);
		updateLocale(getResources(), locale);
	}

	private static void updateLocale(Resources resources, Locale locale) {
		// The configuration is copied and changed, then applied with updateConfiguration, instead
		// of editing the resources' own object.
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	public boolean getIsTax() {
		// The country flags are ints, and only 1 counts as true. Each getter reads SalesInfo from
		// storage again.
		return getSalesInfo()._country.IsTax == 1;
	}

	public boolean getIsNoUseTax() {
		return getSalesInfo()._country.IsNoUseTax == 1;
	}

	public boolean getIsReConsonance() {
		return getSalesInfo()._country.IsReConsonance == 1;
	}

	public boolean getIsJapan() {
		return getSalesInfo()._country.IsJapan == 1;
	}

	public boolean getIsSSN() {
		return getSalesInfo()._country.IsSSN == 1;
	}

	public boolean getIsPassport() {
		return getSalesInfo()._country.IsPassport == 1;
	}

	/**
	 * The price with tax, taxPer being a percent, floored to the country's decimals.
	 */
	public BigDecimal getMyPrice(BigDecimal price, BigDecimal taxPer) {
		// Example: 100.99 at 10 percent is 100.99 × 110 / 100 = 111.089. Dividing by 100 always
		// terminates, so this divide never throws.
		BigDecimal withTax = price.multiply(taxPer.add(new BigDecimal(100))).divide(new BigDecimal(100));
		// With 0 decimals, 111.089 floors to 111. FLOOR rounds toward negative infinity, which for
		// positive prices just drops the extra digits.
		return withTax.setScale(getSalesInfo()._country.NumberOfSignificantFigures, RoundingMode.FLOOR);
	}

	public String getPriceViewFormat(BigDecimal price) {
		// Both formats are delegated to ItemAdapter's static methods.
		return ItemAdapter.getPriceViewFormat(price);
	}

	public String getPriceViewFormat2(BigDecimal price) {
		return ItemAdapter.getPriceViewFormat2(price);
	}

	// ========================================================
	// Form checks, between checkStart() and viewErrorMsg()

	public void checkStart() {
		errorMsgs = new ArrayList<String>();
	}

	public void addErrorMsg(String msg) {
		errorMsgs.add(msg);
	}

	public boolean viewErrorMsg() {
		if (errorMsgs.isEmpty()) {
			return true;
		}
		// All messages appear in one dialog, one per line, in the order the checks ran.
		showDialog(getResources().getString(R.string.error_input, "入力エラー"), TextUtils.join("\n", errorMsgs));
		return false;
	}

	/**
	 * A required field must not be blank; a filled one must be min..max long, 0 meaning no
	 * bound.
	 */
	public boolean checkValueStr(EditText field, String label, boolean required, int min, int max) {
		// The length is taken after trimming half- and full-width blanks, so a field of spaces
		// counts as empty. Example: "  ab " with min 3 has length 2 and fails.
		int length = removeBlank(field.getText().toString()).length();
		String msg = null;
		// An empty optional field gets no message, whatever min and max are.
		if (length == 0) {
			if (required) {
				msg = getResources().getString(R.string.error_required, label);
			}
		} else if (min > 0 && length < min) {
			msg = getResources().getString(R.string.error_min_length, label, min);
		} else if (max > 0 && length > max) {
			msg = getResources().getString(R.string.error_max_length, label, max);
		}
		return markField(field, msg);
	}

	public boolean checkRequired(String str) {
		// null fails, and so does a string of blanks only.
		return str != null && removeBlank(str).length() > 0;
	}

	public boolean checkPrice(EditText field, String label) {
		String msg = null;
		try {
			// Empty or non-numeric text throws NumberFormatException and falls into the same
			// error.
			BigDecimal price = new BigDecimal(removeBlank(field.getText().toString()));
			// The price must be above zero with no more decimals than the country allows, e.g.
			// "1.005" fails when 2 are allowed.
			if (price.signum() <= 0 || price.scale() > getSalesInfo()._country.NumberOfSignificantFigures) {
				msg = getResources().getString(R.string.error_price, label);
			}
		} catch (NumberFormatException e) {
			msg = getResources().getString(R.string.error_price, label);
		}
		return markField(field, msg);
	}

	public boolean checkTax(EditText field) {
		String msg = null;
		try {
			BigDecimal tax = new BigDecimal(removeBlank(field.getText().toString()));
			// The range is 0 to 100 inclusive: "0" and "100" pass, "101" fails.
			if (tax.signum() < 0 || tax.compareTo(new BigDecimal(100)) > 0) {
				msg = getResources().getString(R.string.error_tax);
			}
		} catch (NumberFormatException e) {
			msg = getResources().getString(R.string.error_tax);
		}
		return markField(field, msg);
	}

	public boolean checkEmail(EditText field) {
		boolean ok = removeBlank(field.getText().toString()).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
		return markField(field, ok ? null : getResources().getString(R.string.error_email));
	}

	public boolean checkKana(EditText field, String label) {
		// Allows only full-width katakana, the long-vowel mark and half- or full-width spaces. The
		// text is not trimmed, an empty field passes, and hiragana such as "やまだ" fails.
		boolean ok = field.getText().toString().matches("[\u30a1-\u30f6\u30fc \u3000]*");
		return markField(field, ok ? null : getResources().getString(R.string.error_kana, label));
	}

	/**
	 * The "M/yyyy" expiry is not before this month.
	 */
	public boolean checkExym(EditText field, String label) {
		boolean ok = false;
		// Text without "/" leaves only one element, so reading exym[1] throws and is caught below.
		String[] exym = removeBlank(field.getText().toString()).split("/");
		try {
			Calendar now = Calendar.getInstance();
			int month = Integer.parseInt(exym[0]);
			int year = Integer.parseInt(exym[1]);
			// Months are counted as year × 12 + month, and Calendar.MONTH starts at 0, hence the
			// +1. An expiry in the current month passes; the month before fails.
			ok = month >= 1 && month <= 12
					&& year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
		} catch (RuntimeException e) {
			ok = false;
		}
		return markField(field, ok ? null : getResources().getString(R.string.error_expiration, label));
	}

	public boolean checkCardName(EditText field) {
		// Only printable ASCII, space through tilde, is allowed, and an empty field passes.
		boolean ok = field.getText().toString().matches("[\\x20-\\x7e]*");
		return markField(field, ok ? null : getResources().getString(R.string.error_cardname));
	}

	/**
	 * birth ("yyyy/MM/dd") lies at least maxold years before today.
	 */
	public boolean checkBirth(EditText field, String birth, int maxold) {
		try {
			Calendar limit = Calendar.getInstance();
			// Locale.US keeps parsing independent of the default locale that setLocale changes.
			limit.setTime(new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(birth));
			limit.add(Calendar.YEAR, maxold);
			// Adds maxold years to the birth date and passes when that limit is not after now.
			// With maxold 20, someone turning 20 today passes, and someone turning 20 tomorrow
			// fails.
			return !limit.after(Calendar.getInstance());
		} catch (ParseException e) {
			// An unparseable date fails the check.
			return false;
		}
	}

	/**
	 * The text without leading and trailing half- and full-width blanks.
	 */
	public String removeBlank(String str) {
		if (str == null) {
			return null;
		}
		return str.replaceAll("^[ \u3000]+|[ \u3000]+$", "");
	}

	/**
	 * Adds msg and colours the field when there is one, else takes the error colour off.
	 */
	private boolean markField(EditText field, String msg) {
		if (msg != null) {
			addErrorMsg(msg);
			field.setBackgroundColor(getResources().getColor(R.color.error));
		} else if (field.getBackground() instanceof ColorDrawable) {
			field.setBackgroundResource(android.R.drawable.edit_text);
		}
		return msg == null;
	}
}
