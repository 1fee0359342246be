/* Stand-in for the Titanium runtime: binary data handed between JavaScript and Java. */
package org.appcelerator.titanium;

public class TiBlob {
	private byte[] data;

	private TiBlob(byte[] data) {
		this.data = data;
	}

	public static TiBlob blobFromData(byte[] data) {
		return new TiBlob(data);
	}

	public byte[] getBytes() {
		return data;
	}

	public void release() {
		data = null;
	}
}
