/* Stand-in for the Titanium runtime: a module's proxy, and the list of module infos that the app records. */
package org.appcelerator.kroll;

import java.util.ArrayList;

public class KrollModule extends KrollProxy {
	private static final ArrayList<KrollModuleInfo> customModuleInfoList = new ArrayList<>();

	public static void addCustomModuleInfo(KrollModuleInfo info) {
		customModuleInfoList.add(info);
	}

	public static ArrayList<KrollModuleInfo> getCustomModuleInfoList() {
		return customModuleInfoList;
	}
}
