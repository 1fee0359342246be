/* Stand-in for the Titanium runtime: a JavaScript function handed to Java; the host's side supplies it. */
package org.appcelerator.kroll;

import java.util.HashMap;

public interface KrollFunction {
	void call(KrollObject krollObject, HashMap args);
}
