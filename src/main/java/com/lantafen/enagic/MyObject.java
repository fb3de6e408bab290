package com.lantafen.enagic;

/**
 * A spinner item: the key sent to the server and the value shown.
 */
public class MyObject {
	/**
	 * The key that is sent to the server.
	 */
	public int key;
	/**
	 * The text shown in the list.
	 */
	public String value;

	public MyObject(int key, String value) {
		this.key = key;
		this.value = value;
	}
}
