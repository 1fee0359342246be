/*
 * Drives the printer module over Bluetooth under Robolectric, with PrinterStandIn.BluetoothLink
 * installed as a shadow and a PrinterStandIn that records the bytes received and swipes cards.
 * Before each test, the app starts, the module is required, its events are collected into fired,
 * the printer is initialized, and the PrinterStandIn is taken, all before any connect.
 * disconnectFree runs after each test. The tests check fired entries as "name {data}", the latest
 * toast, the received bytes against a Receipt built in call order, and whether the card reader is
 * armed.
 */
package co.kr.galvivan.dravalor.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvovia.pigcounter.Harness;

import java.io.ByteArrayInputStream;
import java.util.List;

import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.PortInput;
import com.dravalor.port.PortMediator;
import com.dravalor.request.android.RequestHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import standin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrinterStandIn.BluetoothLink.class)
public class PrinterBluetoothTest {
	static final String MAC = "00:11:22:33:44:55";
	ModuleAndroidDravalorPrinterModule printer;
	PrinterStandIn standIn;
	List<String> fired;

	@Before
	public void startApp() throws Exception {
		Harness.startApp();
		printer = Harness.require("co.kr.galvivan.dravalor.printer");
		fired = Harness.listen(printer, "dravalorConnected", "connectionFailed", "dravalorMSROnRead",
				"dravalorMSROnReadCancel", "dravalorMSROnReadCash", "dravalorMSROnReadCashCancel");
		printer.initializingPrinter();
		standIn = PrinterStandIn.onBluetooth();
	}

	@After
	public void disconnect() {
		printer.disconnectFree();
	}

	@Test
	public void connectWithReaderThenCardsFireTheEventOfTheirType() throws Exception {
		printer.connectDevice(MAC, "1");
		// The event is removed once checked, so the loop below can wait on fired being non-empty
		// again.
		assertEquals("dravalorConnected {mac=" + MAC + "}", fired.remove(0));
		assertEquals("연결되었습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(standIn.isArmed());

		// Each pair maps the type given to readyToRead to the event a swipe must then fire.
		String[][] types = { { "D1", "dravalorMSROnRead" }, { "D4", "dravalorMSROnReadCancel" },
				{ "B1", "dravalorMSROnReadCash" }, { "B2", "dravalorMSROnReadCashCancel" } };
		for (String[] type : types) {
			printer.readyToRead(type[0]);
			assertTrue(standIn.swipe("9410123456789012=2512"));
			Harness.idleUntil(() -> !fired.isEmpty());
			assertEquals(type[1] + " {track2=9410123456789012=2512}", fired.remove(0));
		}
	}

	@Test
	public void failedReadOrUnknownTypeToastsAndRearms() throws Exception {
		printer.connectDevice(MAC, "1");
		// An empty track makes the read fail; the wait below needs the reader to be armed again
		// afterwards.
		assertTrue(standIn.swipe(""));
		Harness.idleUntil(() -> standIn.isArmed());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("유효하지 않는 카드 정보 입니다."));

		printer.setReadType("X9");
		assertTrue(standIn.swipe("1234=99"));
		Harness.idleUntil(() -> standIn.isArmed());
		assertEquals("카드/현금 승인/승인취소 화면에서만 읽혀 주세요.X9", ShadowToast.getTextOfLatestToast());
		// re-armed with "", so a card is still of no known type
		assertTrue(standIn.swipe("1234=99"));
		// There are four toasts: the connect, the invalid card, the X9 type, and this card with no
		// known type.
		Harness.idleUntil(() -> ShadowToast.shownToastCount() == 4);
		assertEquals("카드/현금 승인/승인취소 화면에서만 읽혀 주세요.", ShadowToast.getTextOfLatestToast());
		// Only the connect event fired; neither failed card fired any event.
		assertEquals(1, fired.size());
	}

	@Test
	public void connectToAPrinterThatDoesNotAnswerFails() throws Exception {
		// With the printer switched off, both connects fail, the second one also for an address
		// that cannot be parsed.
		standIn.switchOff();
		printer.connectDevice(MAC, "1");
		printer.connectDeviceFree("not an address", "0");
		assertEquals("[connectionFailed {}, connectionFailed {}]", fired.toString());
		assertEquals("연결에 실패 하였습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(printer.isConnected());
	}

	@Test
	public void connectWithoutReaderAndPrintReceipts() throws Exception {
		printer.connectDeviceFree(MAC, "0");
		assertEquals("dravalorConnected {mac=" + MAC + "}", fired.get(0));
		assertEquals("연결되었습니다.", ShadowToast.getTextOfLatestToast());

		// expected is built in the same order as the calls, because the requests are sent in the
		// order they were queued.
		Receipt expected = new Receipt();
		printer.printItems("돼지 10두 1,000\n", Receipt.LOGO);
		expected.text("돼지 10두 1,000\n").logo(1, 3).text("\n\n\n");
		printer.printItemsCredit("카드 승인\n", Receipt.LOGO, "D4");
		expected.styled("신용취소", 1, 8, 0x10).styled("\n\n", 0, 8, 0x10).text("카드 승인\n").logo(1, 3).text("\n\n\n");
		printer.printCashItems("현금\n");
		expected.text("현금\n").text("\n\n\n");
		printer.printNew("돼지상회", "내용\n", "소계\n", "합계\n", "정산\n");
		expected.styled("돼지상회", 1, 8, 0x01).styled("\n\n", 0, 8, 0x10).text("내용\n").styled("합계\n", 0, 8, 0x01)
				.text("소계\n").styled("정산\n", 0, 8, 0x01);
		printer.printNewApproval("돼지상회", "승인\n", "합계 2,000\n");
		expected.styled("돼지상회", 1, 8, 0).styled("", 0, 8, 0x10).text("승인\n").styled("합계 2,000\n", 0, 8, 0x01);
		printer.printSigniture("서명\n", Receipt.LOGO);
		expected.text("서명\n").logo(1, 3);
		printer.printGeneral("일반\n");
		expected.text("일반\n");
		printer.printGeneralItems("품목\n");
		expected.text("품목\n").text("\n\n\n");
		printer.requestPrint("영수증\n돼지 10두\n합계", true, false, "", false);
		// Per ESCPOSPrinter.printText, styled(text, 1, 8, 0x01) is centred, bold and double
		// height. The first line becomes that title, each later line gets its own "\n", and "합계"
		// gains one too.
		expected.logo(1, 0).styled("영수증\n", 1, 8, 0x01).styled("돼지 10두\n", 0, 0, 0).styled("합계\n", 0, 0, 0)
				.styled("\n\n\n\n", 0, 0, 0);
		printer.requestUnpaidPrint("미수금\n돼지\n합계 5,000");
		expected.logo(0, 3).styled("미수금\n", 1, 8, 0x10).styled("돼지\n", 0, 0, 0).styled("합계 5,000\n", 0, 8, 0x01)
				.styled("\n\n\n", 2, 8, 0);
		printer.requestCashRecvPrint("입금\n돼지");
		expected.logo(0, 3).styled("입금\n", 0, 0, 0).styled("돼지\n", 0, 0, 0).styled("\n\n\n", 2, 8, 0);

		assertTrue(standIn.waitFor(expected.bytes()));
		// waitFor only says the bytes arrived; the exact match also rules out any extra bytes.
		assertArrayEquals(expected.bytes(), standIn.received());
		// Connecting with "0" leaves the reader unarmed, and printing does not arm it.
		assertFalse(standIn.isArmed());
		printer.destroyConnection();
		assertFalse(printer.isConnected());
	}

	@Test
	public void unreadableSignOrNoPrinterToasts() throws Exception {
		// With no connection, each print only toasts.
		printer.printGeneral("내용\n");
		assertEquals("프린터 연결을 확인하세요.", ShadowToast.getTextOfLatestToast());
		printer.requestPrint("영수증", false, false, "", false);
		printer.requestUnpaidPrint("미수금");
		printer.requestCashRecvPrint("입금");
		assertEquals("프린터 연결을 확인하세요.", ShadowToast.getTextOfLatestToast());

		printer.connectDeviceFree(MAC, "0");
		// Android decodes no image from a missing file.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// No bitmap comes from the missing file, so a toast is shown, yet the text before the sign
		// still prints.
		printer.printItems("내용\n", "/no/such/sign.png");
		assertEquals("프린터 연결을 확인하세요.", ShadowToast.getTextOfLatestToast());
		assertTrue(standIn.waitFor(new Receipt().text("내용\n").bytes()));
	}

	@Test
	public void testPrintConnectsWhenNeededAndPrintsTheTestPage() throws Exception {
		printer.testPrint(MAC);
		printer.testPrint(MAC);
		// The second testPrint reuses the connection, so only one dravalorConnected fires, yet two
		// test pages arrive.
		assertEquals(1, fired.size());
		byte[] page = new Receipt().text("MBGS\n\n테스트\n\n출력입니다.\n\n").text("\n\n\n").bytes();
		assertTrue(standIn.waitFor(new Receipt().bytes(page, page).bytes()));
		assertFalse(standIn.isArmed());
		printer.connectDeviceFree(MAC, "0");
		printer.connectDevice(MAC, "1");
		// Three events: testPrint's connect, then one for each of the two connects here.
		assertEquals(3, fired.size());
		assertTrue(standIn.isArmed());
	}

	@Test
	public void printerStatusIsReturnedAndToasted() throws Exception {
		printer.connectDeviceFree(MAC, "0");
		assertEquals(PrinterStandIn.STATUS_ONLINE, printer.getPrinterStatus());
		// The status byte is both returned and toasted as its decimal text.
		assertEquals("" + PrinterStandIn.STATUS_ONLINE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void printerThatSendsNothingFailsTheReaderAndStatus() {
		// The port's stream is already at its end and clear() drops its end marker, so no answer
		// comes and each wait yields -1.
		PortMediator.getInstance().setIs(new PortInput(new ByteArrayInputStream(new byte[0])));
		printer.readyToRead("D1");
		assertEquals("카드리더기 초기화에 실패 했습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, new ESCPOSPrinter("EUC-KR").status());
	}

	@Test
	public void readerControlsThenDestroyConnection() throws Exception {
		printer.connectDevice(MAC, "1");
		assertTrue(printer.isMSRStatus());
		printer.stopMSR();
		Harness.idleUntil(() -> !standIn.isArmed());
		// After stopMSR, isMSRStatus asks the reader again and gets an answer other than READY.
		assertFalse(printer.isMSRStatus());

		printer.setReadType("B2");
		printer.example();
		assertTrue(standIn.swipe("5555=77"));
		Harness.idleUntil(() -> fired.size() == 2);
		// The event name comes from the B2 type set by setReadType.
		assertEquals("dravalorMSROnReadCashCancel {track2=5555=77}", fired.get(1));

		printer.destroyConnection();
		assertFalse(printer.isConnected());
		// This waits until no thread is still sending for the old port before connecting again.
		Harness.idleUntil(() -> requestThreads() == 0);
		printer.connectDeviceFree(MAC, "0");
		assertTrue(printer.isConnected());
	}

	@Test
	public void connectAgainWhileConnectedOrAfterDisconnectPrintsAndReads() throws Exception {
		printer.connectDevice(MAC, "1");
		printer.connectDevice(MAC, "1");
		// A second connect while connected still fires dravalorConnected, yet only one
		// RequestHandler thread must remain.
		assertEquals(2, fired.size());
		Harness.idleUntil(() -> requestThreads() == 1);
		printer.disconnect();
		assertFalse(printer.isConnected());
		Harness.idleUntil(() -> requestThreads() == 0);

		printer.connectDevice(MAC, "1");
		assertEquals("dravalorConnected {mac=" + MAC + "}", fired.get(2));
		printer.printGeneral("다시\n");
		assertTrue(standIn.waitFor(new Receipt().text("다시\n").bytes()));
		printer.readyToRead("D1");
		assertTrue(standIn.swipe("1234=99"));
		Harness.idleUntil(() -> fired.size() == 4);
		assertEquals("dravalorMSROnRead {track2=1234=99}", fired.get(3));
	}

	@Test
	public void disconnectFreeClosesThePortThenConnectsAgain() throws Exception {
		printer.connectDeviceFree(MAC, "0");
		printer.disconnectFree();
		assertFalse(printer.isConnected());
		Harness.idleUntil(() -> requestThreads() == 0);
		printer.connectDevice(MAC, "1");
		assertTrue(standIn.isArmed());
	}

	/**
	 * Counts RequestHandler frames across every live thread's stack, as a measure of the threads
	 * sending the shared queue.
	 */
	static int requestThreads() {
		int running = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				running += frame.getClassName().equals(RequestHandler.class.getName()) ? 1 : 0;
			}
		}
		return running;
	}
}
