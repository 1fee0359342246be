/*
 * An activity that fires the app-wide "dravalorUsbConnected" event with no payload as soon as it
 * is created, then finishes itself at once, so it never stays on screen.
 */
package co.kr.galvivan.dravalor.printer;

import android.app.Activity;
import android.os.Bundle;

import org.appcelerator.titanium.TiApplication;

public class UsbConnected  extends Activity{

    public UsbConnected(){
        super();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);


        final TiApplication app = TiApplication.getInstance();

        app.fireAppEvent("dravalorUsbConnected", null);

        this.finish();

    }

}
