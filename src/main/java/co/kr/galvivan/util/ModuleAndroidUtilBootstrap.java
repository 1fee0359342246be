/*
 * Fulfils the Kroll external-module entry point by passing bootstrap() straight to a native
 * method.
 */
package co.kr.galvivan.util;

import org.appcelerator.kroll.KrollExternalModule;

public class ModuleAndroidUtilBootstrap
    implements KrollExternalModule
{

    public void bootstrap()
    {
        nativeBootstrap();
    }

    private native void nativeBootstrap();

}
