/* Stand-in for the Titanium runtime: a table view, drawn by a ListView. */
package ti.modules.titanium.ui.widget;

import android.app.Activity;
import android.widget.ListView;

import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

public class TiUITableView extends TiUIView {
	public TiUITableView(TiViewProxy proxy, Activity activity) {
		super(proxy);
		setNativeView(new ListView(activity));
	}

	public ListView getListView() {
		return (ListView) getNativeView();
	}
}
