/* Stand-in for the third-party Titanium module tiws, which no registry serves: only its bootstrap class, so that the app finds it. */
package net.iamyellow.tiws;

import org.appcelerator.kroll.KrollExternalModule;

public class TiwsBootstrap implements KrollExternalModule {
	public void bootstrap() {
	}
}
