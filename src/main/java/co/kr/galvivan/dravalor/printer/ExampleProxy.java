/*
 * Provides a Titanium view proxy whose native view is a composite layout container. createView
 * builds the inner view class, which reads the proxy's "layout" property once, while it is being
 * built, to choose a horizontal, vertical or default arrangement. The view is set to fill its
 * parent in both directions. The Kroll method and the property accessors only log or return a
 * fixed string, so the message property holds no state between set and get.
 */
package co.kr.galvivan.dravalor.printer;

import android.app.Activity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiUIView;

@Kroll.proxy(creatableInModule = ModuleAndroidDravalorPrinterModule.class)
public class ExampleProxy extends TiViewProxy {
    private static final String LCAT = "ExampleProxy";
    private static final boolean DBG = TiConfig.LOGD;

    private class ExampleView extends TiUIView {
        public ExampleView(TiViewProxy proxy) {
            super(proxy);

            // Only the exact values "horizontal" and "vertical" change the arrangement. Any other
            // value, such as "Horizontal" or "grid", keeps the default.
            TiCompositeLayout.LayoutArrangement arrangement = TiCompositeLayout.LayoutArrangement.DEFAULT;
            if (proxy.hasProperty("layout")) {
                String layoutProperty = TiConvert.toString(proxy.getProperty("layout"));

                if (layoutProperty.equals("horizontal")) {
                    arrangement = TiCompositeLayout.LayoutArrangement.HORIZONTAL;
                } else if (layoutProperty.equals("vertical")) {
                    arrangement = TiCompositeLayout.LayoutArrangement.VERTICAL;
                }
            }

            // The layout is bound to the proxy's activity, not to the activity argument that
            // createView receives.
            setNativeView(new TiCompositeLayout(proxy.getActivity(), arrangement));
        }

        @Override
        public void processProperties(KrollDict d) {
            // when properties are handle, the TiUIView handles most of the details

            super.processProperties(d); // just pass it to our parent
        }
    }

    @Override
    public TiUIView createView(Activity activity) {
        TiUIView view = new ExampleView(this);
        // Both auto-fill flags are set on the view's layout params, so the view fills its parent's
        // height and width.
        view.getLayoutParams().autoFillsHeight = true;
        view.getLayoutParams().autoFillsWidth = true;
        return view;
    }

    @Override
    public void handleCreationDict(KrollDict options) {
        // The parent call runs first so the creation options are handled as usual. The "message"
        // key is then only logged and never stored.
        super.handleCreationDict(options);

        if (options.containsKey("message")) {
            Log.d(LCAT, "example created with message: " + options.get("message"));
        }
    }

    // Methods
    /**
     * [Optional] This is an example method
     *
     * @module.api
     */
    @Kroll.method
    public void printMessage(String message) {
        Log.d(LCAT, "printing message: " + message);
    }

    // Properties
    /**
     * [Optional] This is an example property
     *
     * @return example property value
     * @module.api
     */
    @Kroll.getProperty
    public String getMessage() {
        // Returns a constant, so a value passed to setMessage never shows up here.
        return "Hello World from my module";
    }

    /**
     * [Optional] This is an example property
     *
     * @param message value of property
     * @module.api
     */
    @Kroll.setProperty
    public void setMessage(String message) {
        // Only logs the value; nothing is kept.
        Log.d(LCAT, "Tried setting module message to: " + message);
    }

}
