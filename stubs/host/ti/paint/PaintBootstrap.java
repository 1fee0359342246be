/* Stand-in for the third-party Titanium module ti.paint, which no registry serves: only its bootstrap class, so that the app finds it. */
package ti.paint;

import org.appcelerator.kroll.KrollExternalModule;

public class PaintBootstrap implements KrollExternalModule {
	public void bootstrap() {
	}
}
