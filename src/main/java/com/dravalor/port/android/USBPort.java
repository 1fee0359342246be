package com.dravalor.port.android;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

/**
 * Finds and opens an attached USB printer.
 */
public class USBPort {
	private final UsbManager usbManager;

	public USBPort(UsbManager usbManager, Context context) {
		this.usbManager = usbManager;
	}

	/**
	 * Opens the first attached printer that the app has permission for.
	 * @param wait : tenths of a second to wait for one to be attached
	 * @return its connection, or null when there is none
	 */
	public USBPortConnection connect_device(int wait) {
		for (int i = 0; ; i++) {
			for (UsbDevice device : usbManager.getDeviceList().values()) {
				USBPortConnection connection = open(device);
				if (connection != null) {
					return connection;
				}
			}
			if (i >= wait) {
				return null;
			}
			SystemClock.sleep(100);
		}
	}

	/**
	 * A printer has an interface of the printer class with a bulk endpoint each way.
	 */
	private USBPortConnection open(UsbDevice device) {
		if (!usbManager.hasPermission(device)) {
			return null;
		}
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface usbInterface = device.getInterface(i);
			if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) {
				continue;
			}
			UsbEndpoint out = null, in = null;
			for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
				UsbEndpoint endpoint = usbInterface.getEndpoint(e);
				if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
					continue;
				}
				if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					out = endpoint;
				} else {
					in = endpoint;
				}
			}
			if (out == null || in == null) {
				continue;
			}
			UsbDeviceConnection connection = usbManager.openDevice(device);
			if (connection == null) {
				return null;
			}
			if (!connection.claimInterface(usbInterface, true)) {
				connection.close();
				return null;
			}
			return new USBPortConnection(connection, usbInterface, out, in);
		}
		return null;
	}
}
