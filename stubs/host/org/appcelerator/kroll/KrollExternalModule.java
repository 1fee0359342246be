/* Stand-in for the Titanium runtime: a module's bootstrap, whose native part Titanium's module build generates. */
package org.appcelerator.kroll;

public interface KrollExternalModule {
	void bootstrap();
}
