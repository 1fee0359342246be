/*
 * Starts the application by first running the base setup, then installing the app info and an
 * asset decryptor, then building a V8 runtime and registering six external modules by loading
 * their bootstrap classes by name. Only after all six are registered is the runtime handed to
 * KrollRuntime.init, followed by postOnCreate. Four of the modules then have a static onAppCreate
 * hook called through reflection, and metadata for all six is recorded with addCustomModuleInfo. A
 * failure in any loading step or hook is logged and rethrown as an unchecked exception, so startup
 * stops instead of running with a module missing.
 */
package com.renvovia.pigcounter;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

public final class AllnewpigcounterhigherApplication extends TiApplication {
	private static final String TAG = "AllnewpigcounterhigherApplication";

	public void onCreate() {
		super.onCreate();

		// The inherited appInfo field is set here, ahead of postAppInfo and all runtime setup.
		appInfo = new AllnewpigcounterhigherAppInfo(this);

		postAppInfo();

		// Installed before the runtime is created, so the decryptor is in place before any module
		// or the runtime starts.
		KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());

		V8Runtime runtime = new V8Runtime();
		// Each registration pairs a module id with its bootstrap class; Class.forName throws
		// ClassNotFoundException if that class is absent from the build, which lands in the catch
		// below.
		try {
			runtime.addExternalModule("co.kr.galvivan.bluetooth", (Class)Class.forName("co.kr.galvivan.bluetooth.ModuleAndroidBluetoothBootstrap"));
		} catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: co.kr.galvivan.bluetooth.ModuleAndroidBluetoothBootstrap");
			// Runtime exceptions pass through unchanged, while checked exceptions and errors are
			// wrapped in RuntimeException, which lets onCreate, declaring no checked exceptions,
			// abort startup.
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("co.kr.galvivan.util", (Class)Class.forName("co.kr.galvivan.util.ModuleAndroidUtilBootstrap"));
		} catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: co.kr.galvivan.util.ModuleAndroidUtilBootstrap");
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("co.kr.galvivan.kisicpay", (Class)Class.forName("co.kr.galvivan.kisicpay.ModuleKisIcPayBootstrap"));
		} catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: co.kr.galvivan.kisicpay.ModuleKisIcPayBootstrap");
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("ti.paint", (Class)Class.forName("ti.paint.PaintBootstrap"));
		} catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: ti.paint.PaintBootstrap");
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("co.kr.galvivan.dravalor.printer", (Class)Class.forName("co.kr.galvivan.dravalor.printer.ModuleAndroidDravalorPrinterBootstrap"));
		} catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: co.kr.galvivan.dravalor.printer.ModuleAndroidDravalorPrinterBootstrap");
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("net.iamyellow.tiws", (Class)Class.forName("net.iamyellow.tiws.TiwsBootstrap"));
		} catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: net.iamyellow.tiws.TiwsBootstrap");
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}

		// Called only once all six modules have been added to the runtime, so every one of them is
		// part of what init receives.
		KrollRuntime.init(this, runtime);

		postOnCreate();

		try {
			// getMethod finds only a public method named onAppCreate taking exactly one
			// TiApplication; if there is none it throws NoSuchMethodException into the catch.
			Method m = Class.forName("co.kr.galvivan.bluetooth.ModuleAndroidBluetoothModule").getMethod("onAppCreate", TiApplication.class);
			// The null target requires onAppCreate to be static; for an instance method, invoke
			// would throw NullPointerException.
			m.invoke(null, this);
		} catch (Throwable t) {
			String msg = "Error invoking: "+ "co.kr.galvivan.bluetooth.ModuleAndroidBluetoothModule" + "." + "onAppCreate" + "()";
			Log.e(TAG, msg);
			// InvocationTargetException wraps whatever onAppCreate itself threw, so unwrapping it
			// rethrows the module's own exception rather than the reflection wrapper.
			if (t instanceof InvocationTargetException && t.getCause() != null) {
				t = t.getCause();
			}
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}

		// Reached only if the module's hook succeeded, since a failing hook throws before this
		// line.
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("module-android-bluetooth", "co.kr.galvivan.bluetooth", "80c70087-5638-4819-8baa-3c7bfa63607f", "4.0", "Discover and pair any of bluetooth device, this module allow application to do them", "Module Author", "Examplesoft", "Examplesoft"));

		try {
			Method m = Class.forName("co.kr.galvivan.util.ModuleAndroidUtilModule").getMethod("onAppCreate", TiApplication.class);
			m.invoke(null, this);
		} catch (Throwable t) {
			String msg = "Error invoking: "+ "co.kr.galvivan.util.ModuleAndroidUtilModule" + "." + "onAppCreate" + "()";
			Log.e(TAG, msg);
			if (t instanceof InvocationTargetException && t.getCause() != null) {
				t = t.getCause();
			}
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}

		KrollModule.addCustomModuleInfo(new KrollModuleInfo("module-android-util", "co.kr.galvivan.util", "a2236497-b949-4da5-b489-19f8e9f32206", "7.0", "to controll android native code", "Module Author", "Examplesoft", "ExampleSoft"));

		try {
			Method m = Class.forName("co.kr.galvivan.kisicpay.ModuleKisIcPayModule").getMethod("onAppCreate", TiApplication.class);
			m.invoke(null, this);
		} catch (Throwable t) {
			String msg = "Error invoking: "+ "co.kr.galvivan.kisicpay.ModuleKisIcPayModule" + "." + "onAppCreate" + "()";
			Log.e(TAG, msg);
			if (t instanceof InvocationTargetException && t.getCause() != null) {
				t = t.getCause();
			}
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}

		KrollModule.addCustomModuleInfo(new KrollModuleInfo("module-kis-ic-pay", "co.kr.galvivan.kisicpay", "685bc075-75b3-431c-bba9-c0c506d28976", "3.0", "in order to support kis android ic reader device,", "Module Author", "Examplesoft", "Examplesoft"));
		// The paint module gets no onAppCreate call, only this metadata entry; the same holds for
		// tiws below.
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("paint", "ti.paint", "de06ebe1-4ab9-44da-85e4-7409b24190eb", "4.0.0", "Provides a paint surface user interface view.", "Paint Author", "Appcelerator Commercial License", "Copyright (c) 2010-2017 by Axway, Inc."));

		try {
			Method m = Class.forName("co.kr.galvivan.dravalor.printer.ModuleAndroidDravalorPrinterModule").getMethod("onAppCreate", TiApplication.class);
			m.invoke(null, this);
		} catch (Throwable t) {
			String msg = "Error invoking: "+ "co.kr.galvivan.dravalor.printer.ModuleAndroidDravalorPrinterModule" + "." + "onAppCreate" + "()";
			Log.e(TAG, msg);
			if (t instanceof InvocationTargetException && t.getCause() != null) {
				t = t.getCause();
			}
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}

		KrollModule.addCustomModuleInfo(new KrollModuleInfo("module-android-dravalor-printer", "co.kr.galvivan.dravalor.printer", "db0da22f-0cac-48a4-a9e6-9fa709a87fde", "5.0", "To support dravalor bluetooth printer", "Module Author", "ExampleSoft", "ExampleSoft"));
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("tiws", "net.iamyellow.tiws", "bdcab75e-de6f-44b6-8b01-00a1c80d04e7", "3.0.0", "TiWS is a very simple Titanium module (iOS / Android) for creating native websockets.", "Socket Author", "Apache License, Version 2.0", "Copyright (c) 2012 by Socket Author <author@socket-lib.example>"));

	}

	/**
	 * Left empty, so no check of the custom modules is made against the root activity.
	 */
	@Override
	public void verifyCustomModules(TiRootActivity rootActivity) {

	}
}
