/*
 * Stand-in for the Titanium runtime: the Application that hosts the app. It keeps the current and
 * root activities and calls the app-level listeners that the host's side added for an event.
 */
package org.appcelerator.titanium;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.common.Log;

/**
 * Tracks the root and current activities through lifecycle callbacks that onCreate registers, and
 * the static activity getters read them through instance, which onCreate sets, so those getters
 * need onCreate to have run first.
 */
public abstract class TiApplication extends Application {
	private static TiApplication instance;
	protected ITiAppInfo appInfo;
	private Activity rootActivity, currentActivity;
	private final HashMap<String, List<KrollFunction>> appListeners = new HashMap<>();

	public static TiApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				if (activity instanceof TiRootActivity) {
					rootActivity = activity;
				}
				currentActivity = activity;
			}
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}
			public void onActivityDestroyed(Activity activity) {
				if (currentActivity == activity) {
					currentActivity = null;
				}
				if (rootActivity == activity) {
					rootActivity = null;
				}
			}
			public void onActivityStarted(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
		});
	}

	public void postAppInfo() {
		Log.d("TiApplication", appInfo.getName() + " " + appInfo.getVersion());
	}

	/** The modules' onAppCreate hooks follow; the stand-in has nothing more to start. */
	public void postOnCreate() {
	}

	public void addAppEventListener(String event, KrollFunction listener) {
		appListeners.computeIfAbsent(event, k -> new ArrayList<>()).add(listener);
	}

	public void fireAppEvent(String event, KrollDict data) {
		for (KrollFunction listener : appListeners.getOrDefault(event, new ArrayList<>())) {
			listener.call(null, data == null ? new KrollDict() : data);
		}
	}

	public static Activity getAppCurrentActivity() {
		return instance.currentActivity;
	}

	public static Activity getAppRootOrCurrentActivity() {
		return instance.rootActivity != null ? instance.rootActivity : instance.currentActivity;
	}

	public abstract void verifyCustomModules(TiRootActivity rootActivity);
}
