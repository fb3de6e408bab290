/*
 * Carries one goods entry as public fields, mostly strings plus a BigDecimal sale price, and
 * implements Serializable.
 */
package com.lantafen.enagic;

import java.io.Serializable;
import java.math.BigDecimal;

public class Item implements Serializable  {

	
	public String GoodsId;
	public String GoodsName;
	public String GoodsEName;
	public int IsUsageFee;
	public int _mode;
	
	public String GoodsOName;
	public String GoodsOEName;
	public String GoodsOEName2;
	public String GoodsOrder;
	public String GoodsPricePrice;
	public String BasicTax;
	public String GeneralTax;
	public String _imageurl;
	public String CountryId;
	public String GoodsPicture;
	public String GoodsBasicPrice;
	
	
	
	public BigDecimal GoodsSalesPrice;
	public String SaleTax;
	public String TaxPer;
	/**
	 * Returns true only when IsUsageFee is exactly 1, so 0, 2 or -1 all give false.
	 */
	public boolean getIsUsageFee(){
		return (IsUsageFee == 1);
	}
}
