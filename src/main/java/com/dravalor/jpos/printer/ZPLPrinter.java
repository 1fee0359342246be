package com.dravalor.jpos.printer;

import android.graphics.Bitmap;

import com.dravalor.jpos.image.ImageLoader;
import com.dravalor.jpos.image.MobileImageConverter;
import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortMediator;
import com.dravalor.port.android.DeviceConnection;
import com.dravalor.port.android.USBPortConnection;
import com.dravalor.port.android.WiFiPortConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds ZPL commands as text and queues each piece on requestQueue as a byte array, in call
 * order. Replies are read through readData.
 */
public class ZPLPrinter {
	/**
	 * True between startPage and endPage. Settings methods check it to decide whether to wrap
	 * their command in their own ^XA ... ^XZ.
	 */
	protected boolean startXA;
	
	/**
	 * Single-byte encoding: each character becomes one byte, and getBytes replaces characters
	 * outside its range with '?'.
	 */
	private static final String defaultCharset = "ISO-8859-1";
	private String charset;
	
	RequestQueue requestQueue;
	private DeviceConnection connection;
	
	/**
	 * Without a connection, output goes to the shared RequestQueue instance and reads go through
	 * PortMediator.
	 */
	public ZPLPrinter() {
		this(defaultCharset);
	}
	
	public ZPLPrinter(String charSet) {
		this.charset = charSet;
		requestQueue = RequestQueue.getInstance();
	}
	
	public ZPLPrinter(DeviceConnection connection) {
		this(defaultCharset, connection);
	}
	
	/**
	 * connection must not be null. Its own queue replaces the shared one, and reads go through it.
	 */
	public ZPLPrinter(String charset, DeviceConnection connection) {
		this.charset = charset;
		this.requestQueue = connection.getQueue();
		this.connection = connection;
	}
	
	protected int readByteData(byte[] buf) throws IOException, InterruptedException
	{
		// A connection that is neither WiFiPortConnection nor USBPortConnection leaves this at -1
		// without reading.
		int num = -1;
		if(connection == null)
	    {
	        InputStream is = PortMediator.getInstance().getIs();
	        // Blocks as InputStream.read does and returns the byte count, or -1 at end of stream.
	        num = is.read(buf);
	    }
		else
		{
			if(connection instanceof WiFiPortConnection)
			{
				num = connection.readData(buf);
			}
			else if( connection instanceof USBPortConnection)
			{
				num = connection.readData(buf);	
			}
		}
	    return num;
	}

	/****************************************************************
	 * Start & end command
	 ****************************************************************/
	
	/**
	 * Start print
	 */
	public void startPage() {
		String startPg = "^XA";
		// Opens a label format. Until endPage, settings calls join it instead of wrapping
		// themselves.
		requestQueue.addRequest(startPg.getBytes());
		
		this.startXA = true;
	}
	
	/**
	 * End print
	 * @param quantity : Indicates how many labels to print before terminating.
	 */
	public void endPage(int quantity) {
		// No pause and no replicates: endPage(5) queues "^PQ5,0,0,N" and then "^XZ".
		endPage(quantity, 0, 0, "N");
	}
	
	/**
	 * End print
	 * @param q : total quantity to be printed
	 * @param p : pause and pause cut counter 
	 * @param r : replicates on same printed form before cut
	 * @param o : override pause count
	 */
	public void endPage(int q, int p, int r, String o) {
		String pq = "^PQ" + q + "," + p + "," + r + "," + o;
		String xz = "^XZ";
		// ^PQ has to come before the ^XZ that closes the format.
		requestQueue.addRequest(pq.getBytes());
		requestQueue.addRequest(xz.getBytes());
		
		// Cleared so later settings calls wrap themselves in ^XA/^XZ again.
		this.startXA = false;
	}
	
	/****************************************************************
	 * Settings
	 ****************************************************************/
	/**
	 * Set speed
	 * @param speed : inches per second
	 */
	public void setSpeed(String speed) {
		String pr = "^PR" + speed;
		
		// Outside a page the command is sent as its own format, e.g. "^XA", "^PR3", "^XZ" for
		// speed "3". Inside a page it joins the open format.
		if (!startXA) {
			requestQueue.addRequest("^XA".getBytes());
		}
		requestQueue.addRequest(pr.getBytes());
		if (!startXA) {
			requestQueue.addRequest("^XZ".getBytes());
		}
	}
	
	/**
	 * Set darkness
	 * @param darkness 
	 */
	public void setDarkness(String darkness) {
		String sd = "~SD" + darkness;
		
		if (!startXA) {
			requestQueue.addRequest("^XA".getBytes());
		}
		requestQueue.addRequest(sd.getBytes());
		if (!startXA) {
			requestQueue.addRequest("^XZ".getBytes());
		}
	}
	
	/**
	 * Printer Setup
	 * @param o : orientation
	 * @param m : Media Tracking(auto detecting)
	 * @param w : label width
	 * @param l : label length
	 */
	public void setupPrinter(char o, char m, int w, int l) {
		String po = "^PO" + o;
		String mn = "^MN" + m;
		String pw = "^PW" + w;
		String ll = "^LL" + l;
		
		if (!startXA) {
			requestQueue.addRequest("^XA".getBytes());
		}
		// All four commands go as one request: ('N', 'Y', 800, 600) gives "^PON^MNY^PW800^LL600".
		requestQueue.addRequest((po + mn + pw + ll).getBytes());
		if (!startXA) {
			requestQueue.addRequest("^XZ".getBytes());
		}
	}
	
	/****************************************************************
	 * Text
	 ****************************************************************/
	/**
	 * 
	 * @param f : Font Name
	 * @param o : Font Orientation
	 * @param h : Font Height
	 * @param w : Font Width
	 * @param x : Font Location , x-axis
	 * @param y : Font Location , y-axis
	 * @param data : Serialized data
	 * @param format : Format
	 * @param increment : Increment/Decrement
	 */
	public void printTextFormat(char f, char o, int h, int w, int x, int y, 
			String data, String format, String increment) throws UnsupportedEncodingException 
	{
		String FO = "^FO" + x + "," + y;
		String A = "^A" + f + o + "," + h + "," + w;
		String FDFS = "^FD" + data;
		// ^SF is added only when both format and increment are non-null. If either is null, the
		// field is a plain "^FD...^FS".
		if (format != null && increment != null) {
			FDFS += "^SF" + format + "," + increment;
		}
		FDFS += "^FS";
		
		// Three requests in this order: position, font, field data. For ('0', 'N', 30, 30, 10, 20,
		// "AB") they are "^FO10,20", "^A0N,30,30", "^FDAB^FS".
		requestQueue.addRequest(FO.getBytes(charset));
		requestQueue.addRequest(A.getBytes(charset));
		requestQueue.addRequest(FDFS.getBytes(charset));
	}
	
	/**
	 * 
	 * @param f : Font Name
	 * @param o : Font Orientation
	 * @param h : Font Height
	 * @param w : Font Width
	 * @param x : Font Location , x-axis
	 * @param y : Font Location , y-axis
	 * @param data : data
	 */
	public void printText(char f, char o, int h, int w, int x, int y, String data) throws UnsupportedEncodingException {
		printTextFormat(f, o, h, w, x, y, data, null, null);
	}
	
	/****************************************************************
	 * Barcode
	 ****************************************************************/
	/**
	 * Set Barcode Default
	 * @param barcodeProp : barcode width ratio, barcode height, barcode ratio
	 */
	public void setBarcodeField(ArrayList<String> barcodeProp) {
		// A null or empty list queues nothing, not even "^BY". ["2", "3.0", "10"] queues
		// "^BY2,3.0,10".
		StringBuffer sb = new StringBuffer("^BY");
		
		if (barcodeProp != null) {
			Iterator<String> iter = barcodeProp.iterator();
			if (iter.hasNext()) {
				sb.append(iter.next());
				while (iter.hasNext()) {
					sb.append(',');
					sb.append(iter.next());
				}
				requestQueue.addRequest(sb.toString().getBytes());
			}
		}
	}
	
	/**
	 * Print Barcode
	 * @param t : BC(Code 128), B3(Code 39), BK(AnsiCodabar), B7(PDF417) ...
	 * @param property : depend on @param t
	 * @param x : barcode location, x-axis
	 * @param y : barcode location, y-axis
	 * @param data : barcode data
	 */
	public void printBarcode(String t, ArrayList<String> property, int x, int y, String data) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		sb.append("^FO" + x + "," + y);
		sb.append(t);
		
		// A null list puts ^FD straight after the barcode type, with no parameters.
		if (property != null) {
			Iterator<String> iter = property.iterator();
			// an empty property list sends nothing
			if (!iter.hasNext()) {
				return;
			}
			sb.append(iter.next());
			while (iter.hasNext()) {
				sb.append(',');
				sb.append(iter.next());
			}
		}
		sb.append("^FD");
		sb.append(data);
		sb.append("^FS");

		// The whole field is one request: printQRCode(10, 20, 2, 5, 'Q', "abc") gives
		// "^FO10,20^BQN,2,5,Q^FDabc^FS".
		requestQueue.addRequest(sb.toString().getBytes(charset));
	}
	
	
	
    /****************************************************************
     * Image 
     ****************************************************************/
	public void printImage(String filename, int x, int y) throws IOException {
		String FO = "^FO" + x + "," + y;

		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter converter = new MobileImageConverter();
		
		
		int[][] tpix = imageLoader.imageLoad(filename);
		// One bit per pixel, each row padded to whole bytes: a 384 by 100 array gives 48*100 = 4800.
		// The same value is used for both byte counts in ^GF.
		int rowByte = converter.getByteWidth(tpix.length);
		int length = rowByte * tpix[0].length;
		
		
		byte[] img =converter.convertBitImage(tpix, imageLoader.getThresHoldValue());
		
		String GF = "^GFB" + "," + length + "," + length + "," + rowByte + ",";

		
		// Order matters: position first, then the ^GF header ending in a comma, then the raw image
		// bytes that complete it.
		requestQueue.addRequest(FO.getBytes(charset));
		requestQueue.addRequest(GF.getBytes(charset));
		// Raw bytes, not passed through charset.
		requestQueue.addRequest(img);
	}

	public void printImage(Bitmap bitmap, int x, int y) throws IOException {
		String FO = "^FO" + x + "," + y;

		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter mConverter = new MobileImageConverter();
		
		int[][] img = imageLoader.getByteArray(bitmap);
		int rowByte = mConverter.getByteWidth(img.length);
		int length = rowByte * img[0].length;
		
		byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());
		String GF = "^GFB" + "," + length + "," + length + "," + rowByte + ",";

		requestQueue.addRequest(FO.getBytes(charset));
		requestQueue.addRequest(GF.getBytes(charset));
		requestQueue.addRequest(bimg);
	}

	/****************************************************************
	 * Shape(Rectangle, Circle, Ellipse) 
	 ****************************************************************/
	public void printDiagonalLine(int x, int y, int w, int h, int t, char c, char o) {
		String diagonalLine = "^GD" + w + "," + h + "," + t + "," + c + "," + o;
		
		// Position and shape go as two requests; x and y feed ^FO, not the shape command.
		requestQueue.addRequest(("^FO" + x + "," + y).getBytes());
		requestQueue.addRequest(diagonalLine.getBytes());
    }

    public void printCircle(int x, int y, int d, int t, char c) {
    	String circle = "^GC" + d + "," + t + "," + c;
    	
		requestQueue.addRequest(("^FO" + x + "," + y).getBytes());
		requestQueue.addRequest(circle.getBytes());
    }

    public void printEllipse(int x, int y, int w, int h, int t, char c) {
    	String ellipse = "^GE" + w + "," + h + "," + t + "," + c;
    	
		requestQueue.addRequest(("^FO" + x + "," + y).getBytes());
		requestQueue.addRequest(ellipse.getBytes());
    }

    public void printRectangle(int x, int y, int w, int h, int t, char c, int r) {
    	String rectangle = "^GB" + w + "," + h + "," + t + "," + c + "," + r; 
    	
		requestQueue.addRequest(("^FO" + x + "," + y).getBytes());
		requestQueue.addRequest(rectangle.getBytes());
    }

	/****************************************************************
	 * Barcode(2-D)
	 ****************************************************************/
    public void printPDF417(int x, int y, char orientation, int security, int numOfColumn, int numOfRow, char truncate, String data) throws UnsupportedEncodingException {
    	ArrayList<String> barProp = new ArrayList<String>();
    	barProp.add(new Character(orientation).toString());
    	// The empty entry leaves the second parameter blank: orientation 'N', security 5, 10
    	// columns, 20 rows and truncate 'N' give "^B7N,,5,10,20,N".
    	barProp.add("");
    	barProp.add(Integer.toString(security));
    	barProp.add(Integer.toString(numOfColumn));
    	barProp.add(Integer.toString(numOfRow));
    	barProp.add(new Character(truncate).toString());
    	
    	printBarcode("^B7", barProp, x, y, data);
    }

    public void printQRCode(int x, int y, int model, int magfactor, char ECL, String data) throws UnsupportedEncodingException {
    	ArrayList<String> barProp = new ArrayList<String>();
    	// Orientation is always "N"; there is no parameter for it.
    	barProp.add("N");
    	barProp.add(Integer.toString(model));
    	barProp.add(Integer.toString(magfactor));
    	barProp.add(new Character(ECL).toString());
    	
    	printBarcode("^BQ", barProp, x, y, data);
    }

    public void printDataMatrix(int x, int y, char orientation, int quality, int columns, int rows, String data) throws UnsupportedEncodingException {
    	ArrayList<String> barProp = new ArrayList<String>();
    	barProp.add(new Character(orientation).toString());
    	// The second parameter is left blank, as in printPDF417: "^BXN,,200,10,10".
    	barProp.add("");
    	barProp.add(Integer.toString(quality));
    	barProp.add(Integer.toString(columns));
    	barProp.add(Integer.toString(rows));
    	
    	printBarcode("^BX", barProp, x, y, data);
    }
    
    /****************************************************************
     * For User Command
     ****************************************************************/
    
    /**
     * Direct command
     * @param cmd
     * @throws UnsupportedEncodingException 
     */
    public void directCommand(String cmd) throws UnsupportedEncodingException {
    	// Queued exactly as given, with no ^XA/^XZ wrapping and no startXA check.
    	requestQueue.addRequest(cmd.getBytes(charset));
    }

    
    /****************************************************************
     * Status
     ****************************************************************/
	public int readData(byte[] buf) throws IOException, InterruptedException
	{
		// Same return rules as readByteData.
		return readByteData(buf);
	}
}
