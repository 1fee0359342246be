/* Stand-in for the Titanium runtime: a JavaScript handle on an activity. */
package org.appcelerator.titanium.proxy;

import android.app.Activity;

public class ActivityProxy {
	private final Activity activity;

	public ActivityProxy(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}
}
