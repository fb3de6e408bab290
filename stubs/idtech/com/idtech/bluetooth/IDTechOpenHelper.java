/*
 * Stand-in for the IDTech Bluetooth card reader SDK (a device, not served here). It plays the
 * reader from system properties, posting each callback on the main looper as the real SDK does:
 *   idtech.reader  "off": connecting fails with onConnectedError
 *   idtech.serial  the reader's serial number, sent as function 18 (default "1234T5678")
 *   idtech.swipe   the raw track text of a swiped card, sent as function 19 when set
 */
package com.idtech.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IDTechOpenHelper {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnReceiveListener listener;

	public IDTechOpenHelper(Context context) {
	}

	public void setOnReceiveListener(OnReceiveListener onReceiveListener) {
		listener = onReceiveListener;
	}

	public void onCreatedDeviceOption() {
		if ("off".equals(System.getProperty("idtech.reader"))) {
			handler.post(new Runnable() {
				public void run() {
					listener.onConnectedError(1, "No reader found");
				}
			});
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onConnecting();
			}
		});
		handler.post(new Runnable() {
			public void run() {
				listener.onConnected();
			}
		});
	}

	public void reviewSerialNumber() {
		postData(18, System.getProperty("idtech.serial", "1234T5678"));
		if (System.getProperty("idtech.swipe") != null) {
			postData(19, System.getProperty("idtech.swipe"));
		}
	}

	public void close() {
		// Nothing that was pending reaches the listener after the reader is closed.
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable() {
			public void run() {
				listener.onDisconnected();
			}
		});
	}

	private void postData(final int funcType, String text) {
		final byte[] datas = text.getBytes();
		handler.post(new Runnable() {
			public void run() {
				listener.onReceivedData(funcType, datas);
			}
		});
	}
}
