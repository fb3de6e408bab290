/*
 * Serializable holder for one country's fields, so it can travel in a Bundle or Intent extra;
 * CheckoutActivity reads its id and currency short name.
 */
package com.lantafen.enagic;

import java.io.Serializable;
import java.math.BigDecimal;

public class Country implements Serializable {
	public String CountryId;
	public String CountryName;
	public String CountryServiceId;
	public String CountryCurrencyName;
	public String CountryCurrencySName;
	public String CountryCurrencyAName;
	public BigDecimal TaxPer;
	public int IsSelect;
	public int IsTax;
	public int IsJapan;
	public int IsSSN;
	public int IsNoUseTax;
	public int IsPassport;
	public int IsReConsonance;
	public int IsUSA;
	public int IsUSAorEurope;
	public String CountryOrder;
	public String LangName;
	public String LangEName;
	public int NumberOfSignificantFigures;

	public String _imageurl;

	/**
	 * True only when IsSelect is exactly 1; 0 or any other value gives false.
	 */
	public boolean getIsSelect(){
		return IsSelect == 1;
	}
}
