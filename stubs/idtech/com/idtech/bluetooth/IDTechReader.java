/*
 * Stand-in for the IDTech Bluetooth card reader SDK (a device, not served here). The app only
 * names this class as a field type.
 */
package com.idtech.bluetooth;

public class IDTechReader {
}
