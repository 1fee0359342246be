/*
 * Gathers unrelated helpers for JavaScript: restyling the list behind a Titanium table view,
 * converting between EUC-KR bytes and strings, hiding the navigation bar, moving the task to the
 * background, checking whether a package is installed, and requesting garbage collection. Each
 * method works directly on the object passed in or on the current Titanium activity, and the
 * module keeps no state.
 */
package co.kr.galvivan.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiBlob;

import ti.modules.titanium.ui.TableViewProxy;

@Kroll.module(name = "ModuleAndroidUtil", id = "co.kr.galvivan.util")
public class ModuleAndroidUtilModule extends KrollModule {
    // Standard Debugging variables
    private static final String LCAT = "ModuleAndroidUtilModule";
    private static final boolean DBG = TiConfig.LOGD;

    /**
     * Standard constructor for the module
     */
    public ModuleAndroidUtilModule() {
        super();
    }

    /**
     * Module interface method called when the application is created
     *
     * @param app {@link org.appcelerator.titanium.TiApplication} instance
     */
    public static void onAppCreate(TiApplication app) {
        Log.d(LCAT, "inside onAppCreate");
    }

    @Kroll.method
    public void setExampleProp(String value) {
        // Only logs the value; nothing is stored.
        Log.d(LCAT, "set example property: " + value);
    }

    @Kroll.method
    public void hideTableRowSepartor(TableViewProxy tableViewProxy) {

        // Works on the native ListView behind the table proxy rather than on Titanium properties.
        ListView listView = tableViewProxy.getTableView().getListView();

        // Hide Devider
        listView.setDividerHeight(0);
        // The three variants differ only in the selector drawable, which paints the highlight on a
        // pressed or selected row. It is white here, transparent in the Black variant and a
        // literal color in the Blue variant.
        listView.setSelector(new ColorDrawable(Color.WHITE));
        // A transparent cache color hint keeps the list's scrolling cache from painting a solid
        // background behind the rows.
        listView.setCacheColorHint(Color.TRANSPARENT);
        // Also turns off over-scroll effects and hides the vertical scrollbar, so the list shows
        // no separators or scroll indicators.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalScrollBarEnabled(false);
    }

    @Kroll.method
    public void hideTableRowSepartorBlack(TableViewProxy tableViewProxy) {

        ListView listView = tableViewProxy.getTableView().getListView();

        // Hide Devider
        listView.setDividerHeight(0);
        // Transparent selector, so a pressed row shows no highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalScrollBarEnabled(false);
    }

    @Kroll.method
    public void hideTableRowSepartorBlue(TableViewProxy tableViewProxy) {

        ListView listView = tableViewProxy.getTableView().getListView();

        // Hide Devider
        listView.setDividerHeight(0);
        // Same steps as the other two variants, with the literal color value as the selector.
        listView.setSelector(new ColorDrawable(0xFF001940));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalScrollBarEnabled(false);
    }

    @Kroll.method
    public void callGC() {
        // Only asks the runtime for a collection; the runtime may ignore the request.
        System.gc();
    }

    @Kroll.method
    public String convertByteToEUCKR(TiBlob tibuffer) {
        String preStr = "";
        try {
            byte[] buffer = tibuffer.getBytes();
            // Decodes the blob's bytes as EUC-KR and then releases the blob, so the caller should
            // not reuse it. If the charset is unsupported, the exception is printed and the empty
            // string is returned.
            preStr = new String(buffer, "EUC-KR");
            tibuffer.release();

            System.gc();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Logs the decoded text at error level on every call.
        Log.e("EEE", preStr);
        return preStr;
    }

    @Kroll.method
    public TiBlob convertUTFToEUCKR(String str) {
        TiBlob re_tiblob = null;

        try {
            // Encodes to EUC-KR and wraps the bytes in a new blob. getBytes replaces characters
            // that EUC-KR cannot represent, and null is returned if the charset is unsupported.
            byte[] buffer = str.getBytes("euc-kr");
            re_tiblob = TiBlob.blobFromData(buffer);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return re_tiblob;
    }

    @Kroll.method
    public void hideSystemNav(Activity activity) {
        // Replaces all of the decor view's system UI flags with HIDE_NAVIGATION alone, which
        // clears any flags set earlier. Without an immersive flag, the bar returns on the next
        // touch.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Kroll.method
    public void tiMoveTaskToBack() {
        // Passing true moves the whole task back even when the current activity is not the task's
        // root.
        TiApplication.getAppCurrentActivity().moveTaskToBack(true);
    }

    @Kroll.method
    public boolean isPackageInstalled(String packagename) {

        PackageManager pm = TiApplication.getAppRootOrCurrentActivity().getPackageManager();
        try {
            // A successful lookup means the package is installed, and NameNotFoundException means
            // false. The returned info, with its metadata flag, is discarded.
            pm.getPackageInfo(packagename,PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) { }

        return false;

    }

    @SuppressWarnings("unused")
    private boolean isSystemPackage(PackageInfo pkgInfo) {

        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

}
