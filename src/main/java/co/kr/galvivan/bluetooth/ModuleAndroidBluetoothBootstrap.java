/*
 * Runs the module's native bootstrap when the runtime loads the external module.
 */
package co.kr.galvivan.bluetooth;

import org.appcelerator.kroll.KrollExternalModule;

public class ModuleAndroidBluetoothBootstrap
    implements KrollExternalModule
{

    public void bootstrap()
    {
        nativeBootstrap();
    }

    private native void nativeBootstrap();

}
