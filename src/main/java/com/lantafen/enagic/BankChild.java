/*
 * Serializable record of a bank branch; BankChildAdapter shows only its name.
 */
package com.lantafen.enagic;

import java.io.Serializable;

public class BankChild implements Serializable {

	public String BankO1Name;
	public String BankO2Kana;
	public String BankEId;
	public String BankOrder;
	public String BankBranchClass;
}
