/*
 * Checks under Robolectric that two ExampleProxy classes from different packages build views whose
 * composite layout follows the "layout" creation option and fills its parent both ways. It also
 * checks that the proxies log their creation message and a printMessage call under the
 * ExampleProxy tag.
 */
package co.kr.galvivan.dravalor.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvovia.pigcounter.Harness;

import java.util.ArrayList;
import java.util.List;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiCompositeLayout.LayoutArrangement;
import org.appcelerator.titanium.view.TiUIView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExampleProxyTest {
	@Test
	public void viewIsArrangedAsItsLayoutSaysAndFillsItsParent() {
		Activity root = Harness.startApp();
		assertEquals(LayoutArrangement.VERTICAL, arrangement(new ExampleProxy(), "vertical", root));
		assertEquals(LayoutArrangement.HORIZONTAL, arrangement(new co.kr.galvivan.util.ExampleProxy(), "horizontal", root));
		// With no layout option the arrangement stays DEFAULT.
		assertEquals(LayoutArrangement.DEFAULT, arrangement(new ExampleProxy(), null, root));

		new co.kr.galvivan.util.ExampleProxy().printMessage("hello");
		List<String> logged = new ArrayList<>();
		// This collects messages from both proxies, since both log under the same tag.
		ShadowLog.getLogsForTag("ExampleProxy").forEach(item -> logged.add(item.msg));
		assertTrue(logged.contains("example created with message: created"));
		// printMessage ran last, so its line must be the last one logged.
		assertEquals("printing message: hello", logged.get(logged.size() - 1));
	}

	private static LayoutArrangement arrangement(TiViewProxy proxy, String layout, Activity activity) {
		KrollDict options = new KrollDict();
		options.put("message", "created");
		if (layout != null) {
			options.put("layout", layout);
		}
		// The options are applied before createView, so the view is built with them.
		proxy.handleCreationDict(options);
		TiUIView view = proxy.createView(activity);
		assertTrue(view.getLayoutParams().autoFillsWidth && view.getLayoutParams().autoFillsHeight);
		return ((TiCompositeLayout) view.getNativeView()).getLayoutArrangement();
	}
}
