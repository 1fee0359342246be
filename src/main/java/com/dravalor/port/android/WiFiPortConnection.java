package com.dravalor.port.android;

/**
 * A connection to a printer over Wi-Fi. This app opens none.
 */
public class WiFiPortConnection extends DeviceConnection {
}
