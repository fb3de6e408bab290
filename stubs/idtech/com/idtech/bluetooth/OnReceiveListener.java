/*
 * Stand-in for the IDTech Bluetooth card reader SDK, which is a device and is not served here.
 * Only the callbacks that the app's card swipe screens implement.
 */
package com.idtech.bluetooth;

public interface OnReceiveListener {
	public void onConnecting();

	public void onConnected();

	public void onConnectedError(int errorType, String errorMsg);

	public void onDisconnected();

	public void onReceivedData(int funcType, byte[] datas);

	public void onReceivedFailed(int funcType);

	public void onReceivedSuccess(int funcType);
}
