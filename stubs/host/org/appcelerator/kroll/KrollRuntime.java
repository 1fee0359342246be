/*
 * Stand-in for the Titanium runtime: keeps the external modules added to it and creates a module
 * for its id, as a JavaScript require() would. It runs no JavaScript and loads no native code, so it
 * never calls a module's bootstrap().
 */
package org.appcelerator.kroll;

import android.content.Context;

import java.util.LinkedHashMap;

import org.appcelerator.kroll.annotations.Kroll;

public abstract class KrollRuntime {
	private static KrollRuntime instance;
	protected final LinkedHashMap<String, Class<?>> externalModules = new LinkedHashMap<>();

	public static void init(Context context, KrollRuntime runtime) {
		instance = runtime;
	}

	public static KrollRuntime getInstance() {
		return instance;
	}

	public LinkedHashMap<String, Class<?>> getExternalModules() {
		return externalModules;
	}

	/** Each bootstrap sits beside its module class, named with Module for Bootstrap. */
	public KrollModule requireModule(String id) throws ReflectiveOperationException {
		Class<?> bootstrap = externalModules.get(id);
		if (bootstrap == null) {
			throw new ClassNotFoundException("no module added with id " + id);
		}
		Class<?> module = Class.forName(bootstrap.getName().replace("Bootstrap", "Module"));
		Kroll.module exposed = module.getAnnotation(Kroll.module.class);
		if (exposed == null || !exposed.id().equals(id)) {
			throw new ClassNotFoundException(module.getName() + " is no @Kroll.module with id " + id);
		}
		return (KrollModule) module.getConstructor().newInstance();
	}
}
