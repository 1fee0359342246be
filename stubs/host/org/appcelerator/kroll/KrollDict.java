/* Stand-in for the Titanium runtime: a JavaScript object's properties as Java sees them. */
package org.appcelerator.kroll;

import java.util.HashMap;
import java.util.Map;

public class KrollDict extends HashMap<String, Object> {
	public KrollDict() {
	}

	public KrollDict(Map<String, ?> map) {
		super(map);
	}
}
