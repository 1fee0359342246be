package com.dravalor.port.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortInput;
import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.util.UUID;

/**
 * The Bluetooth port: an RFCOMM socket to the printer, whose streams PortMediator hands on.
 */
public class BluetoothPort {
	/** Serial port profile */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static BluetoothPort instance;
	private BluetoothSocket socket;

	public static synchronized BluetoothPort getInstance() {
		if (instance == null) {
			instance = new BluetoothPort();
		}
		return instance;
	}

	/**
	 * @param address : the printer's Bluetooth address, e.g. "00:11:22:33:44:55"
	 * @throws IOException when it can't connect, a malformed address included
	 */
	public void connect(String address) throws IOException {
		BluetoothSocket newSocket;
		try {
			newSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
					.createRfcommSocketToServiceRecord(SPP_UUID);
		} catch (IllegalArgumentException | SecurityException e) {
			throw new IOException(e);
		}
		newSocket.connect();
		socket = newSocket;
		// Requests left from an earlier connection are not sent to this printer.
		RequestQueue.getInstance().clear();
		PortMediator.getInstance().setOs(socket.getOutputStream());
		PortMediator.getInstance().setIs(new PortInput(socket.getInputStream()));
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected();
	}

	public void disconnect() throws IOException, InterruptedException {
		socket.close();
		socket = null;
		PortMediator.getInstance().getIs().stop();
	}
}
