/*
 * Stand-in for the Titanium runtime: the Java side of a JavaScript object. It keeps its creation
 * options as properties and calls the listeners that the host's side added for an event.
 */
package org.appcelerator.kroll;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.appcelerator.titanium.TiApplication;

public class KrollProxy {
	private final KrollObject krollObject = new KrollObject();
	private final KrollDict properties = new KrollDict();
	private final HashMap<String, List<KrollFunction>> listeners = new HashMap<>();

	public KrollObject getKrollObject() {
		return krollObject;
	}

	public void handleCreationDict(KrollDict options) {
		properties.putAll(options);
	}

	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public Activity getActivity() {
		return TiApplication.getAppCurrentActivity();
	}

	public void addEventListener(String event, KrollFunction listener) {
		listeners.computeIfAbsent(event, k -> new ArrayList<>()).add(listener);
	}

	public boolean fireEvent(String event, Object data) {
		List<KrollFunction> called = listeners.getOrDefault(event, new ArrayList<>());
		for (KrollFunction listener : called) {
			listener.call(krollObject, data == null ? new KrollDict() : (HashMap) data);
		}
		return !called.isEmpty();
	}
}
