package com.dravalor.request.android;

import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends each request of the shared queue to the Bluetooth port, in order, until interrupted or
 * the port is closed.
 */
public class RequestHandler implements Runnable {
	public void run() {
		RequestQueue queue = RequestQueue.getInstance();
		try {
			while (!Thread.currentThread().isInterrupted()) {
				byte[] request = queue.getRequest();
				OutputStream os = PortMediator.getInstance().getOs();
				os.write(request);
				os.flush();
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (IOException e) {
			// the port is closed
		}
	}
}
