/* Stand-in for the Titanium runtime: a JavaScript object's properties as Java sees them. */
package org.appcelerator.kroll;

import java.util.HashMap;

public class KrollDict extends HashMap<String, Object> {
}
