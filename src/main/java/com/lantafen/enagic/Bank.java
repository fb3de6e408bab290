/*
 * Serializable holder for a bank's id and display name, shown by BankAdapter.
 */
package com.lantafen.enagic;

import java.io.Serializable;

public class Bank implements Serializable {
	public String BankId;
	public String BankO1Name;
}
