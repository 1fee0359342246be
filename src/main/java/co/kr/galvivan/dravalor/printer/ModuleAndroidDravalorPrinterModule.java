/*
 * Methods called from JavaScript open a Bluetooth or USB link, build the ESCPOSPrinter kept in
 * posPtr, and then send receipt text, a logo asset and signature bitmaps to it. State is shared
 * through fields: a non-null connection marks a USB link, bluetoothPort tracks its own link, and
 * androidMSR, msrHandler and approvalType together decide which event a card swipe produces. The
 * expected order is initializingPrinter, then a connect method, then print or read calls, then a
 * disconnect method. The Free variants connect or disconnect without touching the card reader, and
 * print methods catch their failures and show a toast instead of throwing to JavaScript.
 */
package co.kr.galvivan.dravalor.printer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.port.android.USBPort;
import com.dravalor.port.android.USBPortConnection;
import com.dravalor.request.android.AndroidMSR;
import com.dravalor.request.android.RequestHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

/**
 * Titanium module that prints through a Dravalor ESC/POS printer over Bluetooth or USB. Card reader
 * data is forwarded to JavaScript as events chosen by approvalType.
 */
@Kroll.module(name = "ModuleAndroidDravalorPrinter", id = "co.kr.galvivan.dravalor.printer")
public class ModuleAndroidDravalorPrinterModule extends KrollModule {
	// Titanium App 객체
	public static TiApplication con = TiApplication.getInstance();
	// Debugging
	private static final String TAG = "SewoobtprinterModule";
	/**
	 * Only onAppCreate checks this flag; the example property methods log regardless of it.
	 */
	private static final boolean D = true;

	/**
	 * Card reader for the current link: the Bluetooth path takes AndroidMSR.getInstance(), while
	 * the USB path builds one on the open connection; disconnect methods cancel and release it
	 * before it is dropped.
	 */
	public AndroidMSR androidMSR;
	
	// MSR Thread 공용자원
	public static Handler msrHandler;
	/**
	 * Set by setReadType, readyToRead and readyToReadUSB and read by msrHandler to pick the event
	 * name; while it is empty, a swipe takes the handler's fallback branch and shows a toast
	 * instead of firing an event.
	 */
	private String approvalType = "";
	private Bitmap whinnyLogo;
	private static String msrUse = "";

	// usb로 연결했을 떄 사용
	public static UsbManager mUsbManager;
	/**
	 * Created in initializingPrinter; connectUSBPort and connectUSBPortFree ask it for the
	 * connection.
	 */
	private USBPort port;
	/**
	 * A non-null value is the only sign of an open USB link used by isUsbAttached, isUsbConnected
	 * and isConnected, so every USB close path must set it back to null.
	 */
	private USBPortConnection connection;
	/**
	 * Runs a RequestHandler for the Bluetooth link; disconnect paths interrupt it.
	 */
	private Thread hThread;

	// 블루투스
	private static BluetoothPort bluetoothPort;
	/**
	 * Null until a connect method succeeds and again after most disconnects; print methods then
	 * fail inside their try blocks and show the connection toast.
	 */
	private ESCPOSPrinter posPtr;

	/**
	 * Decoded from the signature file on each print call and recycled after printing.
	 */
	private Bitmap signImg;

	final char ESC = 0x1b;
	final char LF  = 0x0a;

	public ModuleAndroidDravalorPrinterModule() {
	}

	@Kroll.onAppCreate
	public static void onAppCreate(TiApplication app) {
		if (D)
			Log.d(TAG, "inside onAppCreate");
	}

	@Kroll.method
	public boolean isUsbAttached() {
		// Looks only at the USB side; Bluetooth state is not consulted.
		return connection != null;
	}

	@Kroll.method
	public void disconnectDravalorUsb() {
		// The link is closed first, and connection is cleared only after close returns, so the
		// card reader release and the field resets happen only on a clean close.
		if (connection != null) {
			try {
				connection.close();
				connection = null;
				if(androidMSR != null) {
					androidMSR.cancelMSR();
					androidMSR.releaseInstance();
				}
				androidMSR =null;
				posPtr = null;
				hThread = null;

				Toast.makeText(con, "LK-P21B 프린터 USB연결 서비스를 종료합니다"
						+ approvalType, Toast.LENGTH_LONG).show();

			} catch (InterruptedException e) {
				Toast t = Toast.makeText(TiApplication.getInstance(), e.toString() + " : " + e.getMessage(),
						Toast.LENGTH_SHORT);
				t.show();
			}
		}
	}

	@Kroll.method
	public void disconnectDravalorUsbFree() {
		// Same close sequence as disconnectDravalorUsb, but androidMSR is left untouched.
		if (connection != null) {
			try {
				connection.close();
				connection = null;
				posPtr = null;
				hThread = null;

				Toast.makeText(con, "LK-P21B 프린터 USB연결 서비스를 종료합니다"
						+ approvalType, Toast.LENGTH_LONG).show();

			} catch (InterruptedException e) {
				Toast t = Toast.makeText(TiApplication.getInstance(), e.toString() + " : " + e.getMessage(),
						Toast.LENGTH_SHORT);
				t.show();
			}
		}
	}

	@Kroll.method
	public int getPrinterStatus() {
		// Requires posPtr from a connect method; the status is queried twice, once for the toast
		// and once for the return value.
		Toast.makeText(con, ""+posPtr.status(), Toast.LENGTH_LONG).show();
		return posPtr.status();
	}

	/**
	 * Must run before any connect or read method, because mUsbManager, port, bluetoothPort and
	 * msrHandler are assigned only here. Each call replaces the detach receiver of the one before.
	 */
	@Kroll.method
	public void initializingPrinter() {
		// Unregistering the previous receiver keeps repeated initialization from leaving several
		// receivers that would each fire destroyUsb.
		if (detachReceiver != null)
			TiApplication.getInstance().unregisterReceiver(detachReceiver);
		// 디바이스 변경사항 리시버
		detachReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The list holds the devices still attached after the removal, not the removed
				// one.
				HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
				Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

				if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
					String deviceListTmp = "";
					while (deviceIterator.hasNext()) {
						UsbDevice device = deviceIterator.next();
						// Builds a comma-terminated vendor id list, for example two remaining
						// devices with ids 1 and 2 give "1,2,", and no remaining devices give an
						// empty string.
						deviceListTmp+= device.getVendorId()+",";
					}                
				     HashMap<String, Object> data = new HashMap<String, Object>();
				     data.put("deviceList", deviceListTmp);
					 // Only reports the removal to JavaScript; closing the USB connection is left
					 // to a disconnect call.
					 fireEvent("destroyUsb", data);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		TiApplication.getInstance().registerReceiver(detachReceiver, filter);
		
		// The connect methods and the detach receiver depend on these assignments, which is why
		// this method must run first.
		mUsbManager = (UsbManager) TiApplication.getInstance().getSystemService(Context.USB_SERVICE);
		port = new USBPort(mUsbManager, TiApplication.getInstance());
		bluetoothPort = BluetoothPort.getInstance();
		
		// 읽은 카드 데이터를 승인 유형에 맞는 이벤트로 전달
		msrHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = (Bundle) msg.obj;
				// A bundle with one entry or fewer is treated as a bad read and the reader is
				// armed again with the same approvalType.
				if (bundle.size() > 1) {
					byte[] rawData = bundle.getByteArray("RawData");

					String[] track = parsingMSRData(rawData);
					HashMap<String, Object> data = new HashMap<String, Object>();
					// Only track 2 is sent; it is null whenever parsingMSRData found fewer than
					// two tracks.
					data.put("track2", track[1]);

					if(approvalType.equals("D1")) {
						fireEvent("dravalorMSROnRead", data);
					} else if(approvalType.equals("D4")) {
						fireEvent("dravalorMSROnReadCancel", data);
					} else if(approvalType.equals("B1")) {
						fireEvent("dravalorMSROnReadCash", data);
					} else if(approvalType.equals("B2")) {
						fireEvent("dravalorMSROnReadCashCancel", data);
					} else {
						Toast.makeText(con, "카드/현금 승인/승인취소 화면에서만 읽혀 주세요." + approvalType,
								Toast.LENGTH_LONG).show();
						// Passing an empty type clears approvalType while arming the reader again,
						// so the next swipe also lands here until a type is selected.
						readyToRead("");
					}
				} else {
					Toast.makeText(con, "유효하지 않는 카드 정보 입니다. 다시 확인 후 읽혀 주세요." + approvalType, Toast.LENGTH_LONG)
							.show();
					readyToRead(approvalType);
				}
			}
		};
	}

    private void handlerInitiate() {
	}

    // ETX 앞부분을 FS 기준으로 나누어 트랙 1~3 데이터를 추출
    private static String[] parsingMSRData(byte rawData[]) {
		// The text is split on ETX, and only the part before the first ETX is then split on FS;
		// whatever precedes the first FS is discarded and the following pieces fill tracks 1 to 3
		// in order.
		byte[] FS  = new byte[]{0x1c};
		byte[] ETX = new byte[]{0x03};

		// Bytes are decoded with the platform default charset.
		String temp = new String(rawData);
		String[] trackData = new String[3];
		String[] rData = temp.split(new String(ETX));
        String tData[];

		temp = rData[0];
        tData = temp.split(new String(FS));

		// Example: "X<FS>A<FS>B<ETX>" gives pieces "X","A","B", length 3, so track 1 is "A", track
		// 2 is "B" and track 3 stays null; split drops trailing empty pieces, so an empty last
		// track lowers the count, and any count outside 2 to 4 leaves all three entries null.
		switch (tData.length) {
			case 2:
			     trackData[0] = tData[1];
				 break;
			case 3:
			     trackData[0] = tData[1];
			     trackData[1] = tData[2];
				 break;
			case 4:
			     trackData[0] = tData[1];
			     trackData[1] = tData[2];
			     trackData[2] = tData[3];
				 break;

			default:
				 break;
		}

		return trackData;
	}
	
    // BroadcastReceiver when the USB device is removed
	BroadcastReceiver detachReceiver;
   
	@Kroll.method
	public void destroyConnection(){
		// Unlike disconnect, this leaves posPtr, hThread and androidMSR references in place and
		// releases the reader only after the Bluetooth link is closed.
		try {
			if(bluetoothPort.isConnected()) {
			    bluetoothPort.disconnect();
			    if(androidMSR != null) {
			        androidMSR.cancelMSR();
			        androidMSR.releaseInstance();
			    }
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// The request thread is interrupted even when Bluetooth was already disconnected.
		if(hThread != null) {
			if(hThread.isAlive())
				hThread.interrupt();
		}
	}
	
	@Kroll.method
	public void disconnect(){
		// Releases the card reader while the Bluetooth link is still open, then closes the link,
		// stops the request thread and drops the printer; hThread is non-null here whenever the
		// link was opened by connectDevice or connectDeviceFree.
		try {
			if(bluetoothPort.isConnected()) {
				if(androidMSR != null) {
				    androidMSR.cancelMSR();
				    androidMSR.releaseInstance();
				}
			    bluetoothPort.disconnect();
			    hThread.interrupt();
			    posPtr = null;
			    hThread = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Kroll.method
	public void disconnectFree(){
		// Same teardown as disconnect without the card reader steps.
		try {
			if(bluetoothPort.isConnected()) {
			    bluetoothPort.disconnect();
			    hThread.interrupt();
			    posPtr = null;
			    hThread = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	 @Kroll.method
	 public boolean isConnected(){
		// True if either transport is up.
		return bluetoothPort.isConnected() || connection != null;
 	 }
	 
	 @Kroll.method
	 public boolean isUsbConnected(){
		return connection != null;
	 }
	 
	 @Kroll.method
	 public void connectDevice(String addr, String msrUse) throws IOException, InterruptedException {
		 // A null flag becomes "0", which leaves the card reader off below.
		 if(msrUse == null)
			 msrUse = "0";
		// Connecting while already connected first tears down the current link, thread, reader and
		// printer.
		if(bluetoothPort.isConnected()){
			bluetoothPort.disconnect();
			hThread.interrupt();
			if(androidMSR != null) {
				androidMSR.cancelMSR();
				androidMSR.releaseInstance();
				androidMSR = null;
			}
			posPtr = null;
		    hThread = null;
		}
		try {
			bluetoothPort.connect(addr);		
			
			// The request thread starts right after the socket connects and before the printer
			// object is built.
			RequestHandler rh = new RequestHandler();
			hThread = new Thread(rh);
			hThread.start();
			
			// The printer is created with the EUC-KR charset name so the Korean receipt text is
			// encoded with it.
			posPtr = new ESCPOSPrinter("EUC-KR");

			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("mac", addr);

			// dravalorConnected carries the address as mac and fires before any card reader setup,
			// so a reader failure afterwards still leaves JavaScript believing the link is up.
			fireEvent("dravalorConnected", data);
			Toast.makeText(con, "연결되었습니다.", Toast.LENGTH_SHORT).show();
			try {
				// Only the exact string "1" enables the reader; reader errors are printed to the
				// log and not reported to JavaScript.
				if(msrUse.equals("1")) {
					androidMSR = AndroidMSR.getInstance();
					androidMSR.setHandler(msrHandler);
					androidMSR.readMSR(50);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		} catch (IOException e) {
			e.printStackTrace();
			// connectionFailed is fired with no data.
			fireEvent("connectionFailed", null);
			Toast.makeText(con, "연결에 실패 하였습니다.", Toast.LENGTH_SHORT).show();
		}
	 }
	 
	 @Kroll.method
	 public void connectDeviceFree(String addr, String msrUse) throws IOException, InterruptedException {
		// Same reconnect as connectDevice, but the msrUse argument is ignored and no reader is set
		// up.
		if(bluetoothPort.isConnected()){
			bluetoothPort.disconnect();
			hThread.interrupt();
			posPtr = null;
		    hThread = null;
		}
		try {
			bluetoothPort.connect(addr);		
			
			RequestHandler rh = new RequestHandler();
			hThread = new Thread(rh);
			hThread.start();
			
			posPtr = new ESCPOSPrinter("EUC-KR");  

			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("mac", addr);

			fireEvent("dravalorConnected", data);

			Toast.makeText(con, "연결되었습니다.", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			fireEvent("connectionFailed", null);
			Toast.makeText(con, "연결에 실패 하였습니다.", Toast.LENGTH_SHORT).show();
		}
	 }
	 
	 // 연결까지 10회 시도
	 @Kroll.method
	 public void connectUSBPort() {
		// An already open connection skips the loop entirely; otherwise it stops at the first
		// success, so a link that opens on the third attempt costs three calls, and ten failures
		// leave connection null.
		for(int i = 0 ; i < 10 && connection == null ; i++) {
			connection = port.connect_device(2);
		}
        if(connection != null) {
        	Toast.makeText(TiApplication.getInstance(), "LK-P21B USB연결 서비스를 시작합니다.", Toast.LENGTH_LONG).show();
            // The charset is set after the printer is bound to the USB connection.
            posPtr = new ESCPOSPrinter(connection);
    		posPtr.setCharSet("EUC-KR");
    		try {
    			handlerInitiate();
    			// The previous reader is cancelled and released before a new one is built on the
    			// same connection.
    			if(androidMSR != null) {
					androidMSR.cancelMSR();
					androidMSR.releaseInstance();
					androidMSR = null;
				}
    			androidMSR = new AndroidMSR(connection);
				androidMSR.setHandler(msrHandler);
				androidMSR.readMSR(50);
				// A result other than 64 only shows a toast; the new reader is kept either way.
				if(androidMSR.readMSR(50) != 64) {
					Toast.makeText(con, "카드리더기 초기화에 실패 했습니다.",Toast.LENGTH_SHORT).show();
                }
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
        } else {
        	Toast.makeText(TiApplication.getInstance(), "USB 프린터를 연결하지 못하였습니다.", Toast.LENGTH_LONG).show();
        }
	 }

	 @Kroll.method
	 public void connectUSBPortFree() {
		// Same retry loop as connectUSBPort without any card reader setup.
		for(int i = 0 ; i < 10 && connection == null ; i++) {
			connection = port.connect_device(2);
		}
        if(connection != null) {
        	Toast.makeText(TiApplication.getInstance(), "LK-P21B USB연결 서비스를 시작합니다.", Toast.LENGTH_LONG).show();
            posPtr = new ESCPOSPrinter(connection);
    		posPtr.setCharSet("EUC-KR");
    		handlerInitiate();
        } else {
        	Toast.makeText(TiApplication.getInstance(), "USB 프린터를 연결하지 못하였습니다.", Toast.LENGTH_LONG).show();
        }
	 }
	 
	 @Kroll.method
	 public void example() throws UnsupportedEncodingException {
		 try {
			 // Arms the current reader again; it throws if no reader exists yet.
			 androidMSR.readMSR(50);
		 } catch (InterruptedException e) {
			 e.printStackTrace();
		 } catch (IOException e) {
			 e.printStackTrace();
		 } 
	 }
	 
	 @Kroll.method
	 public void setReadType(String type) {
		 // Changes which event the next swipe fires without arming the reader.
		 approvalType = type;
	 }

	 @Kroll.method
	 public void readyToRead(String selectedType) {
		approvalType = selectedType;
		try {
			// With no USB link the Bluetooth reader singleton is used; with USB the reader created
			// by connectUSBPort is kept.
			if(connection == null) {
			    androidMSR = AndroidMSR.getInstance();
			}
		    androidMSR.setHandler(msrHandler);
			
			// Any result other than 0x40, and any exception, shows the same reader failure toast.
			if (androidMSR.readMSR(50) != 0x40) {
				Toast.makeText(con, "카드리더기 초기화에 실패 했습니다.", Toast.LENGTH_SHORT).show();
			}
		} catch (InterruptedException | IOException e1) {
			Toast.makeText(con, "카드리더기 초기화에 실패 했습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	@Kroll.method
	public void readyToReadUSB(String selectedType) {
		approvalType = selectedType;
		try {
		    // Assumes androidMSR was built by connectUSBPort; otherwise this throws outside the
		    // caught exception types.
		    androidMSR.setHandler(msrHandler);
			androidMSR.readMSR(50);
			if (androidMSR.readMSR(50) != 0x40) {
				Toast.makeText(con, "카드리더기 초기화에 실패 했습니다.", Toast.LENGTH_SHORT).show();
			}
		} catch (InterruptedException | IOException e1) {
			Toast.makeText(con, "카드리더기 초기화에 실패 했습니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Kroll.method
	public void stopMSR() throws UnsupportedEncodingException {
		// The cancel runs on an AsyncTask background thread rather than the calling thread.
		new msrStopTask().execute();
	}
	
	class msrStopTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void ... params)
		{
			try
			{
				// Cancels only while the reader reports an active read.
				if (androidMSR.isMSRStatus()) {
					androidMSR.cancelMSR();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			return null;
		}
		
		protected void onPostExecute() {};
	}
	
	@Kroll.method
	public boolean isMSRStatus(){
		// Returns false when the reader check throws.
		boolean status=false;
		try {
			status = androidMSR.isMSRStatus();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return status;
	}

	 @Kroll.method
	 public void printItems(String ptrContent, String signPath) {
		 try {
			 // decodeFile returns null for a missing or unreadable file; the text may already have
			 // been sent when the call then ends in the catch toast.
			 signImg = BitmapFactory.decodeFile(signPath);
			 posPtr.printString(ptrContent);
			 posPtr.printBitmap(signImg, 1, 3);
			 posPtr.printString("\n\n\n");
			 signImg.recycle();
		 } catch(Exception e) {
			 Toast.makeText(con, "프린터 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
		 }
	 }
	 
	 @Kroll.method
	 public void printItemsCredit(String ptrContent, String signPath, String type) {
		 String header = "";
		 // An unknown type leaves the header empty, and the header and blank lines are still
		 // printed.
		 if(type.equals("D1")) {
			 header = "신용승인";
		 } else if(type.equals("D4")) {
			 header = "신용취소";
		 } else if(type.equals("B1")) {
			 header = "현금승인";
		 } else if(type.equals("B2")) {
			 header = "현금취소";
		 } else if(type.equals("M1")) {
			 header = "수동승인";
		 } else if(type.equals("M4")) {
			 header = "수동취소";
		 } else if(type.equals("C1")) {
			 header = "영수증";
		 } else if(type.equals("C4")) {
			 header = "취소 영수증";
		 }

		 try {
			 signImg = BitmapFactory.decodeFile(signPath);
			 posPtr.printText(header, 1, 8, 0x10);
			 posPtr.printText("\n\n", 0, 8, 0x10);

			 posPtr.printString(ptrContent);
			 posPtr.printBitmap(signImg, 1, 3);
			 posPtr.printString("\n\n\n");
			 signImg.recycle();
		 } catch(Exception e) {
			 Toast.makeText(con, "프린터 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
		 }
	 }
	 
	 @Kroll.method
	 public void printCashItems(String ptrContent) {
		 try {
			 // The three trailing newlines feed paper past the last line.
			 posPtr.printString(ptrContent);
			 posPtr.printString("\n\n\n");
		 } catch(Exception e) {
			 Toast.makeText(con, "프린터 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
		 }
	 }

	 @Kroll.method
	 public void printNew(String storeName, String ptrContent, String amountSmall, 
			 String sumLargeText, String calcLargeText) {
		 try {
			 // The store name, sum and calculation lines use one text style and the body and
			 // amount use plain printString.
			 posPtr.printText(storeName, 1, 8, 0x01);
			 posPtr.printText("\n\n", 0, 8, 0x10);
			 posPtr.printString(ptrContent);

			 posPtr.printText(sumLargeText, 0, 8, 0x01);

			 posPtr.printString(amountSmall);
			 posPtr.printText(calcLargeText, 0, 8, 0x01);
		 } catch(Exception e) {
			 Toast.makeText(con, "프린터 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
		 }
	 }
	 
	 @Kroll.method
	 public void requestPrint(String content, boolean cut, boolean signiture, String signPath,boolean isList) {
		 // The logo asset is read with try-with-resources so the stream closes; a logo failure
		 // shows its message but the text below is still printed.
		 try (InputStream is = TiApplication.getInstance().getAssets().open("ptr_whinnylogo2.png")) {
		     whinnyLogo = BitmapFactory.decodeStream(is);
		     posPtr.printBitmap(whinnyLogo, 1, 0);
		     whinnyLogo.recycle();
		     whinnyLogo = null;
		 }
		 catch (Exception e) {
			 Toast.makeText(con, "[ERROR] "+e.getMessage(), 10000).show();
		 }

		 // The first line gets its own style and later lines print with all-zero settings; an
		 // empty content still prints one blank first line.
		 String[] contentArray = content.split("\n");
		 try {
			 String printStr1 = contentArray[0] + "\n";
			 posPtr.printText(printStr1, 1, 8, 0x01);
		 } catch(Exception e) {
		 	 Toast.makeText(con, "프린터 연결을 확인하세요.", 10000).show();
		 }

		 try {
			 for(int i=1; i < contentArray.length ; i++) {
				 String printStr = contentArray[i] + "\n";
				 int alignment = 0; 
				 int fontType = 0; 
				 int textSize = 0;
				 
				 posPtr.printText(printStr,alignment,fontType,textSize);
			 } 
			 // When cut is true, four blank lines are added after the content.
			 if(cut) {
		         posPtr.printText("\n\n\n\n",0,0,0);
		     }
		 } catch(Exception e) {
			 Toast.makeText(con, "프린터 연결을 확인하세요.", 10000).show();
		 }
	 }
	 
	 @Kroll.method
	 public void requestUnpaidPrint(String content) {
		 // A logo failure here is silently ignored and the text is still printed.
		 try (InputStream is = TiApplication.getInstance().getAssets().open("ptr_whinnylogo2.png")) {
			 whinnyLogo = BitmapFactory.decodeStream(is);
			 posPtr.printBitmap(whinnyLogo, 0,3);
			 whinnyLogo.recycle();
			 whinnyLogo = null;
		} catch (Exception e) {
		}

		String[] contentArray = content.split("\n");
		try {		
			for(int i=0; i < contentArray.length ; i++) {
				String printStr = contentArray[i] + "\n";
				int alignment = 0;
				int fontType = 0;
				int textSize = 0;

				// 첫 줄은 가운데 정렬 큰 글씨, 마지막 줄은 강조
				if(i == 0 ) {
					alignment = 1;
					textSize = 0x10;
					fontType = 8;
				} else if(i == contentArray.length-1) {
					textSize = 0x01;
					fontType = 8;
				}

				posPtr.printText(printStr,alignment,fontType,textSize);
			} 
			// A final three-line feed is printed after the last line.
			posPtr.printText("\n\n\n",2,8,0);
		} catch(Exception e) {
			Toast.makeText(con, "프린터 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
		}
	 }

	
	@Kroll.method
	public void requestCashRecvPrint(String content) {
		// Same as requestUnpaidPrint, but every line uses the all-zero text settings.
		try (InputStream is = TiApplication.getInstance().getAssets().open("ptr_whinnylogo2.png")) {
			whinnyLogo = BitmapFactory.decodeStream(is);
			posPtr.printBitmap(whinnyLogo, 0,3);
			whinnyLogo.recycle();
			whinnyLogo = null;
		} catch (Exception e) {
		}

		String[] contentArray = content.split("\n");
		try {		
			for(int i=0; i < contentArray.length ; i++) {
				String printStr = contentArray[i] + "\n";
				int alignment = 0;
				int fontType = 0;
				int textSize = 0;

				posPtr.printText(printStr,alignment,fontType,textSize);
			} 
			posPtr.printText("\n\n\n",2,8,0);
		} catch(Exception e) {
			Toast.makeText(con, "프린터 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
		}
	}

	 @Kroll.method
	 public void printNewApproval(String storeName, String ptrContent, String sumLargetContent) {
		 try {
			 // The empty printText sends no characters, only its style settings.
			 posPtr.printText(storeName, 1, 8, 0);
			 posPtr.printText("", 0, 8, 0x10);
			 posPtr.printString(ptrContent);
			 posPtr.printText(sumLargetContent, 0, 8, 0x01);
		 } catch(Exception e) {
			 Toast.makeText(con, "프린터 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
		 }
	 }
	 
	 @Kroll.method
	 public void printSigniture(String ptrContent, String signPath) {
		 try {
			 // Unlike printItems, no paper feed follows the signature.
			 signImg = BitmapFactory.decodeFile(signPath);
			 posPtr.printString(ptrContent);
			 posPtr.printBitmap(signImg, 1, 3);
			 signImg.recycle();
		 } catch(Exception e) {
			 Toast.makeText(con, "프린터 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
		 }
	 }
	 
	 @Kroll.method
	 public void printGeneral(String ptrContent) {
		 try {
			 // Sends the text as is, with no trailing feed; printGeneralItems adds one.
			 posPtr.printString(ptrContent);
		 } catch(Exception e) {
			 Toast.makeText(con, "프린터 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
		 }
	 }
	 
	 @Kroll.method
	 public void printGeneralItems(String ptrContent) {
		 try {
			 posPtr.printString(ptrContent);
			 posPtr.printString("\n\n\n");
		 } catch(Exception e) {
			 Toast.makeText(con, "프린터 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
		 }
	 }
	 
	 @Kroll.method
	 public void testPrint(String addr) throws IOException, Exception {
		// Connects with the card reader off when Bluetooth is down; if that connect fails, posPtr
		// may be null and the print falls into the toast.
		if(!bluetoothPort.isConnected()) {
			connectDevice(addr, "0");
		}
		try {
			posPtr.printString("MBGS\n\n테스트\n\n출력입니다.\n\n");

			posPtr.printString("\n\n\n");
		} catch(Exception e) {
			Toast.makeText(con, "프린터 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
		}
	 }
	 
	 @Kroll.getProperty
	 public String getExampleProp() {
		 Log.d(TAG, "get example property");
		 return "hello world";
	 }
	 
	 @Kroll.setProperty
	 public void setExampleProp(String value) {
		 Log.d(TAG, "set example property: " + value);
	 }
}
