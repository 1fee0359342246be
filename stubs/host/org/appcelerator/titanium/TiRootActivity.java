/* Stand-in for the Titanium runtime: the app's root activity, where Titanium would start the app's JavaScript. */
package org.appcelerator.titanium;

import android.app.Activity;
import android.os.Bundle;

public class TiRootActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TiApplication.getInstance().verifyCustomModules(this);
	}
}
