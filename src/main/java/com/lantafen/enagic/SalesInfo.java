/*
 * Holds the data of one sale or registration as public fields that successive screens fill in and
 * read back through getSalesInfo and setSalesInfo. It is Serializable, so each non-transient
 * field's type must be serializable too for serialization to succeed. The registration screens use
 * the account, birthday, phone, SSN, passport and warning fields.
 */
package com.lantafen.enagic;

import java.io.Serializable;
import java.math.BigDecimal;

public class SalesInfo implements Serializable {

	
	//登録顧客選択の情報を入れるクラス
	//画面遷移でこのクラスにどんどんデータを追加する

	public BigDecimal _salesprice;
	public BigDecimal _delivery;
	public BigDecimal _tax;
	
	public String _mode;
	//登録者のID
	public String _updistributorid;
	public String _updistributorname;
	public int _salesautokey;
	public String _countryid;
	public String _langename;
	public String _signrecieveinglog;
	public int _deliverykbn;
	public String _deliverykbn_label;
	public int _rank;
	public String _rank_label;
	public String _settleseg;
	public String _settlesegLabel;
	public String _cardname;
	public String _cardno;
	public String _expire;
	public int _ex_month;
	public int _ex_year;
	public String _cvv;
	public String _btmag;
	public String _distributorname;
	public String _distributorname_2;
	public String _distributorkana;
	public String _distributorkana_2;
	public String _distributorpost;
	public String _distributorpost_2;
	/**
	 * Birthday as shown on screen: month-first in the English locale, "yyyy/MM/dd" otherwise.
	 * _distributorbirthday_send holds the picker's "yyyy/MM/dd" form.
	 */
	public String _distributorbirthday;
	public String _distributorbirthday_send;

	public String _distributorsex;
	public String _distributoraddress1;
	public String _distributoraddress1_2;
	public String _distributoraddress2;
	public String _distributoraddress2_2;
	public String _distributoraddress3;
	public String _distributoraddress3_2;
	public String _distributorhomephoneno;
	public String _distributorhomephoneno_2;
	public String _distributormobilephoneno;
	public String _distributorfaxphoneno;
	public String _distributormail;
	public String _salekbn;
	public boolean _salekbnself = false;
	public String _cellphoneno;
	public String _tel;
	public String _email;
	public String _sponser_distributorid;
	public String _sponser_distributorname;
	public String _invoicepalcetype;
	public String _salesremarks;
	public String _cardTypeValue;
	public String _cardTypeLabel;

	public String _token;
	public String _country_result;
	public String _country_select_id;
	
	
	public String _accountname;
	public String _accountkana;
	public String _accountbankid;
	public String _accountbankbranchid;
	/**
	 * Account type key, taken from the AccountValue of the chosen list entry; _accountitem_label
	 * holds its AccountLabel text.
	 */
	public int _accountitem;
	public String _accountitem_label;
	public String _accountnumber;
	public String _socialsecurityno;
	public String _passportno;
	/**
	 * 0 when the registrant passed the age check, otherwise the WARNING_INFO_OLD code.
	 */
	public int _warninginfo;
	public Country _country;
	public Bank _bank;
	public BankChild _bankchild;
	public Item _item;
}
