package com.dravalor.request.android;

import android.os.Bundle;
import android.os.Handler;

import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortInput;
import com.dravalor.port.PortMediator;
import com.dravalor.port.android.DeviceConnection;

import java.io.IOException;

/**
 * The printer's magnetic card reader. Armed, it reads one card and sends it as a frame: STX, the
 * result ('0' read, anything else failed), then for a read card FS track 1 FS track 2 FS track 3,
 * and ETX. The frame reaches the handler as a Message whose obj is a Bundle: "Result" and, for a
 * read card, "RawData" with the frame.
 */
public class AndroidMSR {
	private static final byte GS = 0x1d;
	private static final byte[] ARM = { GS, 'm', 'A' };
	private static final byte[] CANCEL = { GS, 'm', 'C' };
	private static final byte[] STATE = { GS, 'm', 'S' };
	/** The reader's answer to ARM, and to STATE while it is armed */
	private static final int READY = 0x40;
	/** Tenths of a second to wait for the answer to STATE */
	private static final int STATE_WAIT = 10;

	private static AndroidMSR instance;
	/** null for the Bluetooth port */
	private final DeviceConnection connection;
	private Handler handler;

	/**
	 * The reader of the printer on the Bluetooth port.
	 */
	public static synchronized AndroidMSR getInstance() {
		if (instance == null) {
			instance = new AndroidMSR(null);
		}
		return instance;
	}

	public static synchronized void releaseInstance() {
		instance = null;
	}

	public AndroidMSR(DeviceConnection connection) {
		this.connection = connection;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private RequestQueue queue() {
		return connection == null ? RequestQueue.getInstance() : connection.getQueue();
	}

	private PortInput input() {
		return connection == null ? PortMediator.getInstance().getIs() : connection.getInput();
	}

	private int command(byte[] command, int wait) throws InterruptedException, IOException {
		PortInput input = input();
		input.clear();
		queue().addRequest(command);
		int answer = input.read(wait * 100L);
		if (answer < 0) {
			throw new IOException("the card reader does not answer");
		}
		return answer;
	}

	/**
	 * Arms the reader for one card.
	 * @param wait : tenths of a second to wait for the reader's answer
	 * @return the answer, READY when armed
	 */
	public int readMSR(int wait) throws InterruptedException, IOException {
		// Armed here first, so that a card swiped right after the answer is not missed.
		input().setCardReader(this::deliver);
		int answer = -1;
		try {
			answer = command(ARM, wait);
		} finally {
			if (answer != READY) {
				input().setCardReader(null);
			}
		}
		return answer;
	}

	public void cancelMSR() throws InterruptedException {
		input().setCardReader(null);
		queue().addRequest(CANCEL);
	}

	/**
	 * @return whether the reader is armed
	 */
	public boolean isMSRStatus() throws InterruptedException, IOException {
		return command(STATE, STATE_WAIT) == READY;
	}

	private void deliver(byte[] frame) {
		Bundle bundle = new Bundle();
		bundle.putInt("Result", frame[1]);
		if (frame[1] == '0') {
			bundle.putByteArray("RawData", frame);
		}
		handler.obtainMessage(0, bundle).sendToTarget();
	}
}
