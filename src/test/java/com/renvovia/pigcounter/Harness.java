package com.renvovia.pigcounter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollRuntime;
import org.robolectric.Robolectric;

/** Starts the app as Android does and plays the part of its JavaScript. */
public class Harness {
	public static Activity startApp() {
		return Robolectric.buildActivity(AllnewpigcounterhigherActivity.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	public static <T extends KrollModule> T require(String id) throws ReflectiveOperationException {
		return (T) KrollRuntime.getInstance().requireModule(id);
	}

	/** Each event fired on proxy, as "name {data}". */
	public static List<String> listen(KrollProxy proxy, String... events) {
		List<String> fired = new ArrayList<>();
		for (String event : events) {
			proxy.addEventListener(event, (object, data) -> fired.add(event + " " + new HashMap<>(data)));
		}
		return fired;
	}

	/** Runs the main looper until condition holds, for up to five seconds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}
}
