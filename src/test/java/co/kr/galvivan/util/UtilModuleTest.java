/*
 * Exercises the util module's table, text and activity helpers after a normal app start. Each
 * hideTableRowSepartor variant is checked for the selector colour it sets, and one table is also
 * checked for the list settings they share. Korean text is round-tripped through EUC-KR, and the
 * activity and package helpers are checked against Robolectric's shadows.
 */
package co.kr.galvivan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.renvovia.pigcounter.Harness;

import org.appcelerator.titanium.TiBlob;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ti.modules.titanium.ui.TableViewProxy;

@RunWith(RobolectricTestRunner.class)
public class UtilModuleTest {
	@Test
	public void tableSeparatorsAreHiddenWithTheirSelectorColours() throws Exception {
		Harness.startApp();
		ModuleAndroidUtilModule util = Harness.require("co.kr.galvivan.util");
		TableViewProxy white = new TableViewProxy(), black = new TableViewProxy(), blue = new TableViewProxy();
		util.hideTableRowSepartor(white);
		util.hideTableRowSepartorBlack(black);
		util.hideTableRowSepartorBlue(blue);

		assertEquals(Color.WHITE, selectorColour(white));
		assertEquals(Color.TRANSPARENT, selectorColour(black));
		// The blue variant's selector is fully opaque with colour 0x001940.
		assertEquals(0xFF001940, selectorColour(blue));
		// Divider, overscroll and scrollbar are checked on the white table only.
		ListView list = white.getTableView().getListView();
		assertEquals(0, list.getDividerHeight());
		assertEquals(View.OVER_SCROLL_NEVER, list.getOverScrollMode());
		assertFalse(list.isVerticalScrollBarEnabled());
	}

	private static int selectorColour(TableViewProxy table) {
		return ((ColorDrawable) table.getTableView().getListView().getSelector()).getColor();
	}

	@Test
	public void koreanTextRoundTripsThroughEucKr() throws Exception {
		Harness.startApp();
		ModuleAndroidUtilModule util = Harness.require("co.kr.galvivan.util");
		TiBlob blob = util.convertUTFToEUCKR("돼지 출하 12두");
		// Reading both sides as ISO-8859-1 maps each byte to one character, so the comparison is
		// byte for byte.
		assertEquals(new String("돼지 출하 12두".getBytes("EUC-KR"), "ISO-8859-1"), new String(blob.getBytes(), "ISO-8859-1"));
		// Five Hangul syllables at two bytes each, plus two spaces and the digits 1 and 2 at one
		// byte each, give 14 bytes.
		assertEquals(14, blob.getBytes().length);
		assertEquals("돼지 출하 12두", util.convertByteToEUCKR(blob));
	}

	@Test
	public void activityAndPackageControls() throws Exception {
		Activity root = Harness.startApp();
		ModuleAndroidUtilModule util = Harness.require("co.kr.galvivan.util");

		util.hideSystemNav(root);
		// The check is an equality, so hideSystemNav must set only the hide-navigation flag.
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, root.getWindow().getDecorView().getSystemUiVisibility());
		util.tiMoveTaskToBack();
		assertTrue(shadowOf(root).isTaskMovedToBack());
		// The app's own package counts as installed; an unknown package does not.
		assertTrue(util.isPackageInstalled("com.renvovia.pigcounter"));
		assertFalse(util.isPackageInstalled("com.example.not.installed"));
		// Only checked not to throw.
		util.callGC();
	}
}
