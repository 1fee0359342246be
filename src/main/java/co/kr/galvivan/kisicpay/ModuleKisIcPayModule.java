/*
 * Makes the payment bridge available to JavaScript as the KisIcPay module and holds at most one
 * bridge instance. registerICReader creates it, together with its broadcast receiver, on the first
 * call. callKisCallback asks it to deliver any pending result. unregisterICReader detaches and
 * drops it, so a later register creates a new one. sendData forwards a request and expects
 * registerICReader to have been called first. The example members only log or return fixed
 * strings.
 */
package co.kr.galvivan.kisicpay;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.proxy.ActivityProxy;

@Kroll.module(name = "KisIcPay", id = "co.kr.galvivan.kisicpay")
public class ModuleKisIcPayModule extends KrollModule {
    // Standard Debugging variables
    private static final String LCAT = "ModuleKisIcPayModule";
    private static final boolean DBG = TiConfig.LOGD;

    /**
     * Null until registerICReader runs, and null again after unregisterICReader.
     */
    KisICPay kismodule = null;

    /**
     * Standard constructor for the module
     */
    public ModuleKisIcPayModule() {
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

    // Methods
    @Kroll.method
    public String example() {
        Log.d(LCAT, "example called");
        return "hello world";
    }

    // Properties
    @Kroll.getProperty
    public String getExampleProp() {
        Log.d(LCAT, "get example property");
        return "hello world";
    }

    @Kroll.setProperty
    public void setExampleProp(String value) {
        Log.d(LCAT, "set example property: " + value);
    }

    @Kroll.method
    public void registerICReader(KrollFunction callback) {

        // Calls made while already registered are ignored, callback included, so the first
        // callback stays in use until unregisterICReader.
        if (kismodule == null ) {
            kismodule = new KisICPay(TiApplication.getInstance(), callback, getKrollObject());
        }


    }

    @Kroll.method
    public void callKisCallback() {
        if (kismodule != null)
            kismodule.fireCallback();
    }

    @Kroll.method
    public void unregisterICReader() {
        if (kismodule != null)
            kismodule.unRegisterICReader();
        // Cleared even when no bridge existed, so the next registerICReader always starts fresh.
        kismodule = null;
    }

    @Kroll.method
    public void sendData(KrollDict data, ActivityProxy proxy) {
        kismodule.sendData(data, proxy);
    }
}
