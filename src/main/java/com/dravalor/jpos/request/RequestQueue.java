package com.dravalor.jpos.request;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Requests to a printer, each a byte array, sent in the order they were added. The shared instance
 * belongs to the Bluetooth port; each DeviceConnection holds a queue of its own.
 */
public class RequestQueue {
	private static final RequestQueue instance = new RequestQueue();
	private final LinkedBlockingQueue<byte[]> requests = new LinkedBlockingQueue<byte[]>();

	public static RequestQueue getInstance() {
		return instance;
	}

	public void addRequest(byte[] request) {
		requests.add(request);
	}

	/**
	 * Waits for the oldest request and takes it.
	 */
	public byte[] getRequest() throws InterruptedException {
		return requests.take();
	}

	public void clear() {
		requests.clear();
	}
}
