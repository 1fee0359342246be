package com.dravalor.port.android;

import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortInput;

import java.io.IOException;

/**
 * A connection to one printer, with a request queue of its own.
 */
public abstract class DeviceConnection {
	private final RequestQueue queue = new RequestQueue();
	protected PortInput input;

	public RequestQueue getQueue() {
		return queue;
	}

	public PortInput getInput() {
		return input;
	}

	/**
	 * Waits for the printer to send, then reads what came.
	 * @return the byte count, or -1 once the connection is closed
	 */
	public int readData(byte[] buf) throws IOException {
		return input.read(buf);
	}
}
