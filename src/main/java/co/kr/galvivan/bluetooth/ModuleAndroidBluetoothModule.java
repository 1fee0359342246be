package co.kr.galvivan.bluetooth;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

@Kroll.module(name = "ModuleAndroidBluetooth", id = "co.kr.galvivan.bluetooth")
public class ModuleAndroidBluetoothModule extends KrollModule {
    // Standard Debugging variables
    private static final String LCAT = "ModuleAndroidBluetoothModule";

    /**
     * Standard constructor for the module
     */
    public ModuleAndroidBluetoothModule() {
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
}
