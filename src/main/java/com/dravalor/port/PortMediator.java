package com.dravalor.port;

import java.io.OutputStream;

/**
 * The streams of the open Bluetooth port: RequestHandler writes to its output, and readers take
 * the printer's answers from its input.
 */
public class PortMediator {
	private static final PortMediator instance = new PortMediator();
	private volatile PortInput is;
	private volatile OutputStream os;

	public static PortMediator getInstance() {
		return instance;
	}

	public PortInput getIs() {
		return is;
	}

	public void setIs(PortInput is) {
		this.is = is;
	}

	public OutputStream getOs() {
		return os;
	}

	public void setOs(OutputStream os) {
		this.os = os;
	}
}
