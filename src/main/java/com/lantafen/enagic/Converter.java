package com.lantafen.enagic;

/**
 * Turns a value into the text shown for it on screen.
 */
public interface Converter<T> {
	/**
	 * Converts the value to a string that can be displayed
	 * @param type The value to convert
	 * @return String The string to be displayed for the specified value
	 */
	public String toDisplayString(T type);
}
