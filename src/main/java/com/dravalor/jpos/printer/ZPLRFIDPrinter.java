package com.dravalor.jpos.printer;

import java.io.UnsupportedEncodingException;

/**
 * Adds RFID tag commands. Its only constructor takes no connection, so it shares the RequestQueue
 * instance and reads through PortMediator.
 */
public class ZPLRFIDPrinter extends ZPLPrinter {
	public ZPLRFIDPrinter() {
		super();
	}

	/****************************************************************
	 * RFID Settings
	 ****************************************************************/
	
    /**
     * Setup Tag Mode and Power
     */
    public void setupTagMode() {
        StringBuffer settingBuffer = new StringBuffer();
        
        // All three settings go as one request, wrapped in ^XA/^XZ only when no page is open.
        settingBuffer.append("^RS,,,3,N");
        settingBuffer.append("^RR10");
        settingBuffer.append("^SZ2^JMA");
		
        if (!startXA) {
			requestQueue.addRequest("^XA".getBytes());
		}
		requestQueue.addRequest(settingBuffer.toString().getBytes());
		if (!startXA) {
			requestQueue.addRequest("^XZ".getBytes());
		}
    }
    
    /**
     * Tag write using OTP memory
     * @param data
     * @param format
     * @param increment
     * @param lock : tag lock
     */
    public void writeTagFormat(String data, String format, String increment, boolean lock) {
        int len = data.length();
        // Rounds up to whole 8-character blocks: 20 characters give 2 remainder 4, so 3. Only the
        // low 8 bits survive the byte cast, so 256 blocks send 0.
        int blen = len / 8;
        if (len % 8 > 0)
            blen++;
        byte[] otp = { (byte) 0xe1, (byte) 0x10, (byte) blen, (byte) 0x00 };
        StringBuffer TagBuffer = new StringBuffer();
        if (lock) {
            TagBuffer.append("^RFL,A^FD");
        } else {
            TagBuffer.append("^RFW,A^FD");
        }
        // The header bytes must follow the ^FD prefix and precede the data, so these three
        // requests must stay in this order.
        requestQueue.addRequest(TagBuffer.toString().getBytes());
        requestQueue.addRequest(otp);

        TagBuffer = new StringBuffer();
        TagBuffer.append(data);
		if (format != null && increment != null) {
	        TagBuffer.append("^SF");
	        TagBuffer.append(format);
	        TagBuffer.append(",");
	        TagBuffer.append(increment);
		}
		TagBuffer.append("^FS");
        requestQueue.addRequest(TagBuffer.toString().getBytes());
    }
    
    /**
     * Tag write using OTP memory
     * @param data
     * @param lock : tag lock
     */
    public void writeTag(String data, boolean lock) {
    	writeTagFormat(data, null, null, lock);
    }

    /**
     * Hex Tag write using OTP memory
     * @param data
     */
    public void writeHexTag(String data, boolean lock) {
        int len = data.length();
        // Truncates, unlike writeTagFormat: 20 characters give 2, sent as "02". The value is
        // zero-padded to two hex digits only below 16; 128 characters give 16, sent as "10".
        len = len / 8;
        String lenh = Integer.toHexString(len);
        if(len<16)
            lenh = "0"+lenh;
    	
        StringBuffer hexTagBuffer = new StringBuffer();
    	
        if (lock) {
            hexTagBuffer.append("^RFL,H^FD");
        } else {
            hexTagBuffer.append("^RFW,H^FD");
        }

        hexTagBuffer.append("E110" + lenh + "00");
        hexTagBuffer.append(data);
        hexTagBuffer.append("^FS");

        requestQueue.addRequest(hexTagBuffer.toString().getBytes());
    }
    
    /****************************************************************
	 * Start & end command
	 ****************************************************************/
    
    /**
	 * Start tag Print
	 */
    public void startTagPage() {
        startPage();
    }
    
    /**
     * End print
     * @param quantity : Indicates how many labels to print before terminating.
     */
    public void endTagPage(int quantity) throws UnsupportedEncodingException {
        // Differs from endPage(int) only by replicates 1 and override "Y": quantity 3 queues
        // "^PQ3,0,1,Y".
        endPage(quantity, 0, 1, "Y");
    }
    
    /**
     * Check TAG write
     */
    public void checkTAGWrite() {
    	// Two raw bytes, queued without ^XA/^XZ whatever startXA is.
    	requestQueue.addRequest(new byte[]{0x1c, 0x56});
    }
}
