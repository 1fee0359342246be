/*
 * Checks that launching the root activity creates the app's own Application class and registers
 * and records the six external modules in one fixed order. Four of them log their onAppCreate, and
 * requiring by id returns each checked module's own class.
 */
package com.renvovia.pigcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import co.kr.galvivan.bluetooth.ModuleAndroidBluetoothModule;
import co.kr.galvivan.dravalor.printer.ModuleAndroidDravalorPrinterModule;
import co.kr.galvivan.kisicpay.ModuleKisIcPayModule;
import co.kr.galvivan.util.ModuleAndroidUtilModule;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/**
	 * The order matters: the external-module keys and the recorded infos are both compared to this
	 * list as it stands.
	 */
	private static final List<String> IDS = Arrays.asList("co.kr.galvivan.bluetooth", "co.kr.galvivan.util",
			"co.kr.galvivan.kisicpay", "ti.paint", "co.kr.galvivan.dravalor.printer", "net.iamyellow.tiws");

	@Test
	public void launchRegistersStartsAndRecordsTheSixModules() throws Exception {
		Activity root = Harness.startApp();

		assertTrue(RuntimeEnvironment.getApplication() instanceof AllnewpigcounterhigherApplication);
		assertSame(root, TiApplication.getAppRootOrCurrentActivity());
		// Comparing key order means the runtime keeps the modules in the order they were
		// registered.
		assertEquals(IDS, new ArrayList<>(KrollRuntime.getInstance().getExternalModules().keySet()));

		List<KrollModuleInfo> infos = KrollModule.getCustomModuleInfoList();
		List<String> recorded = new ArrayList<>();
		// The info list is static and never cleared, so earlier starts in the same JVM add to it;
		// only the last six entries belong to this launch.
		for (KrollModuleInfo info : infos.subList(infos.size() - 6, infos.size())) {
			recorded.add(info.id);
		}
		assertEquals(IDS, recorded);

		List<String> created = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.equals("inside onAppCreate")) {
				created.add(item.tag);
			}
		}
		// Only four of the six modules log onAppCreate; the fourth entry is the printer module's
		// log tag, not its class name.
		assertEquals(Arrays.asList("ModuleAndroidBluetoothModule", "ModuleAndroidUtilModule", "ModuleKisIcPayModule",
				"SewoobtprinterModule"), created);

		// Indexes 3 and 5 are skipped; only the four module classes imported here are checked.
		assertEquals(ModuleAndroidBluetoothModule.class, Harness.require(IDS.get(0)).getClass());
		assertEquals(ModuleAndroidUtilModule.class, Harness.require(IDS.get(1)).getClass());
		assertEquals(ModuleKisIcPayModule.class, Harness.require(IDS.get(2)).getClass());
		assertEquals(ModuleAndroidDravalorPrinterModule.class, Harness.require(IDS.get(4)).getClass());
	}
}
