/*
 * Checks that a USB attach intent resolves to the UsbConnected activity, and that creating that
 * activity fires the dravalorUsbConnected app event once and then finishes it.
 */
package co.kr.galvivan.dravalor.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbManager;

import com.renvovia.pigcounter.Harness;

import java.util.ArrayList;
import java.util.List;

import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsbConnectedTest {
	@Test
	public void attachedPrinterStartsItAndItFiresTheAppEventAndFinishes() throws Exception {
		Harness.startApp();
		List<String> fired = new ArrayList<>();
		TiApplication.getInstance().addAppEventListener("dravalorUsbConnected", (object, data) -> fired.add("usb"));

		Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		// Resolving through the package manager tests the manifest's intent filter, not just the
		// class.
		List<ResolveInfo> started = TiApplication.getInstance().getPackageManager().queryIntentActivities(attached, 0);
		assertEquals(UsbConnected.class.getName(), started.get(0).activityInfo.name);

		// The activity is built from the resolved name and given the attach intent itself, the
		// same way the system would start it.
		Activity activity = Robolectric.buildActivity(
				Class.forName(started.get(0).activityInfo.name).asSubclass(Activity.class), attached).create().get();
		// The event has to fire during create alone, before any resume, and exactly once.
		assertEquals(1, fired.size());
		assertTrue(activity.isFinishing());
	}
}
