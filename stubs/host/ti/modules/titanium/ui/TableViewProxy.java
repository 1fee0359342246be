/* Stand-in for the Titanium runtime: the proxy of Ti.UI.TableView, whose view is made on first use. */
package ti.modules.titanium.ui;

import android.app.Activity;

import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

import ti.modules.titanium.ui.widget.TiUITableView;

public class TableViewProxy extends TiViewProxy {
	private TiUITableView tableView;

	@Override
	public TiUIView createView(Activity activity) {
		return new TiUITableView(this, activity);
	}

	public TiUITableView getTableView() {
		if (tableView == null) {
			tableView = (TiUITableView) createView(getActivity());
		}
		return tableView;
	}
}
