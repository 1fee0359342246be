/*
 * The start example, not a test: it opens the app under Robolectric and plays the part of the
 * app's JavaScript in one printer flow, with the printer stand-in at the far end of Bluetooth.
 * Its arguments are system properties: receipt, the receipt's text (lines split at \n), and track2,
 * the track 2 of the card swiped; an empty track2 makes the stand-in report a failed read.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvovia.pigcounter.AllnewpigcounterhigherActivity;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.List;

import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollRuntime;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import co.kr.galvivan.dravalor.printer.ModuleAndroidDravalorPrinterModule;
import standin.PrinterStandIn;

public class PrinterFlow {
	/**
	 * In the source, each \\n is a backslash and an n, the same form the receipt property takes;
	 * run turns each one into a line break.
	 */
	static final String SAMPLE_RECEIPT = "올뉴 돼지 출하 영수증\\n돼지 10두  2,450,000원\\n합계       2,450,000원";
	static final String SAMPLE_TRACK2 = "9410123456789012=25121010000000000000";

	public static void main(String[] args) {
		// JUnit runs Run so that RobolectricTestRunner can set up the Android environment; a plain
		// main could not build the activity.
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The process exits with 0 only when every test passed, and with 1 otherwise.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(shadows = PrinterStandIn.BluetoothLink.class)
	public static class Run {
		PrintStream out;
		/**
		 * These are fields, not locals, because the event listeners are lambdas and must increment
		 * eventsFired; toastsShown is how many toasts have already been printed.
		 */
		int toastsShown, eventsFired;

		@Test
		public void run() throws Exception {
			// This stream is UTF-8 and flushes on each line, so Korean text prints whatever the
			// platform's default charset is.
			out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
			String receipt = System.getProperty("receipt", SAMPLE_RECEIPT).replace("\\n", "\n");
			String track2 = System.getProperty("track2", SAMPLE_TRACK2);

			// setup() takes the activity through create, start and resume, which starts the app
			// and its Kroll runtime.
			Robolectric.buildActivity(AllnewpigcounterhigherActivity.class).setup();
			out.println("App started: " + RuntimeEnvironment.getApplication().getClass().getName());
			out.println("Modules added to the runtime: " + KrollRuntime.getInstance().getExternalModules().keySet());
			List<KrollModuleInfo> infos = KrollModule.getCustomModuleInfoList();
			for (KrollModuleInfo info : infos) {
				out.println("  module info: " + info.id + " " + info.version);
			}

			ModuleAndroidDravalorPrinterModule printer = (ModuleAndroidDravalorPrinterModule) KrollRuntime.getInstance()
					.requireModule("co.kr.galvivan.dravalor.printer");
			step("initializingPrinter()");
			printer.initializingPrinter();
			// Each listener prints its event and counts it, so the swipe loop below can tell when
			// the card produced an event.
			for (String event : new String[] { "dravalorConnected", "connectionFailed", "dravalorMSROnRead",
					"dravalorMSROnReadCancel", "dravalorMSROnReadCash", "dravalorMSROnReadCashCancel", "destroyUsb" }) {
				printer.addEventListener(event, (object, data) -> {
					out.println("  event " + event + " " + data);
					eventsFired++;
				});
			}
			// It is taken after initializingPrinter and before connectDevice, the same order
			// PrinterBluetoothTest uses.
			PrinterStandIn standIn = PrinterStandIn.onBluetooth();

			step("connectDevice(\"00:11:22:33:44:55\", \"1\")");
			printer.connectDevice("00:11:22:33:44:55", "1");
			step("requestPrint(receipt, cut, ...)");
			printer.requestPrint(receipt, true, false, "", false);
			step("getPrinterStatus()");
			out.println("  status " + printer.getPrinterStatus());
			step("readyToRead(\"D1\"), then a card is swiped with track 2 \"" + track2 + "\"");
			printer.readyToRead("D1");
			// The counts are taken before the swipe, so the loop stops at the first toast or event
			// the card causes, or after 250 rounds of 20 ms sleeps, about five seconds.
			int toastsBefore = toastsShown, eventsBefore = eventsFired;
			standIn.swipe(track2);
			for (int i = 0; i < 250 && toastsShown == toastsBefore && eventsFired == eventsBefore; i++) {
				// This runs what is queued on the main looper, where a Handler message posts to;
				// otherwise no toast or event from the card would appear.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
				showToasts();
			}
			out.println("  card reader armed: " + standIn.isArmed());
			step("disconnect()");
			printer.disconnect();
			// An empty step prints the remaining toasts without naming another step.
			step("");

			out.println("The printer received:");
			out.println(render(standIn.received()));
		}

		/** Shows the toasts since the last step, then names the next step. */
		private void step(String next) {
			showToasts();
			if (!next.isEmpty()) {
				out.println("> " + next);
			}
		}

		private void showToasts() {
			// The toast count is cumulative, and only the latest text is printed, so two toasts
			// between checks show only the second one.
			if (ShadowToast.shownToastCount() > toastsShown) {
				toastsShown = ShadowToast.shownToastCount();
				out.println("  toast " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	/** The text in EUC-KR; commands, and images, as their length in brackets. */
	static String render(byte[] all) {
		StringBuilder out = new StringBuilder();
		int text = 0;
		for (int i = 0; i < all.length;) {
			// A length of 0 means the byte at i is text, a negative length means a command that
			// runs to the end, and a length over 3 is shown as an image.
			int length = PrinterStandIn.commandLength(all, i);
			if (length == 0) {
				i++;
				continue;
			}
			out.append(new String(all, text, i - text, Charset.forName("EUC-KR")));
			int commands = 0;
			// This absorbs a run of back-to-back commands. For example, "AB", a 3-byte command,
			// then "C" gives AB[3 bytes of commands]C.
			for (; length != 0 && i < all.length; length = i < all.length ? PrinterStandIn.commandLength(all, i) : 0) {
				length = length < 0 ? all.length - i : length;
				if (length > 3) {
					out.append(commands > 0 ? "[" + commands + " bytes of commands]" : "").append("[image, " + length + " bytes]");
					commands = 0;
				} else {
					commands += length;
				}
				i += length;
			}
			out.append(commands > 0 ? "[" + commands + " bytes of commands]" : "");
			text = i;
		}
		return out.append(new String(all, text, all.length - text, Charset.forName("EUC-KR"))).toString();
	}
}
