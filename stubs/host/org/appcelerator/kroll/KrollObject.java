/* Stand-in for the Titanium runtime: the JavaScript object behind a proxy; this stand-in runs no JavaScript. */
package org.appcelerator.kroll;

public class KrollObject {
}
