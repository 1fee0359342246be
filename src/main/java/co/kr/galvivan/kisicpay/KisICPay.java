/*
 * Connects a JavaScript caller to an external payment app through Android intents. The constructor
 * registers a broadcast receiver for ACTION_MAIN on the application context. sendData starts the
 * payment activity with the request extras. When a matching broadcast arrives, the receiver packs
 * its extras into a pending result. That result is not delivered right away: fireCallback passes
 * it to the JavaScript callback once and then clears the pending state. unRegisterICReader
 * detaches the receiver that the constructor registered.
 */
package co.kr.galvivan.kisicpay;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Set;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollObject;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.proxy.ActivityProxy;

public class KisICPay {
    TiApplication app = null;
    KrollFunction callback = null;
    /**
     * Holds the result built by the receiver. A second broadcast before fireCallback overwrites
     * it, and fireCallback resets it to null.
     */
    private KrollDict resdata = null;
    private KrollObject kroll_obj = null;
    public BroadcastReceiver mReceiver;

    /**
     * The callback and krollObject are not stored here. The receiver captures them and copies them
     * into the fields only when a broadcast arrives, so fireCallback does nothing before the first
     * broadcast.
     */
    public KisICPay(TiApplication app, KrollFunction callback, final KrollObject krollObject) {
        this.app = app;

        // Collects the payment result broadcast; the callback fires later via fireCallback()
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();
                kroll_obj   = krollObject;
                KisICPay.this.callback   = callback;
                Bundle   bundle   = intent.getExtras();
                Set<String> keys     = bundle.keySet();

                if (action ==  Intent.ACTION_MAIN) {
                    // The "result" extra is read as a map of strings. It goes into the reply under
                    // "result" and is left out of reqData.
                    HashMap<String,String> result = (HashMap<String,String>)bundle.get("result");

                    KrollDict reqData = new KrollDict();
                    KrollDict keyset = new KrollDict();
                    for(String k : keys)
                    {
                        // keyset records, for each extra key including "result", whether the
                        // intent has that extra. For extras {result, uuid}, keyset is {result:
                        // true, uuid: true} and reqData is {uuid: ...}.
                        keyset.put(k, intent.hasExtra(k));
                        if(!k.equals("result"))
                            reqData.put(k, bundle.get(k));
                    }
                    KrollDict resData = new KrollDict();
                    resData.put("result", result);
                    resData.put("keyset", keyset);
                    resData.put("reqData", reqData);
                    // Stored rather than delivered; fireCallback hands it to JavaScript later.
                    resdata = resData;
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        app.registerReceiver(mReceiver, filter);
    }

    public void unRegisterICReader() {
        app.unregisterReceiver(mReceiver);
        // Drops the reference so this instance no longer holds the receiver.
        mReceiver = null;
    }

    public void fireCallback() {
        // Delivers at most once per broadcast. It needs both a received result and a captured
        // callback, and it resets all three fields afterward, so a repeated call does nothing
        // until the next broadcast.
        if(callback != null && resdata != null) {
            callback.call(kroll_obj, resdata);
            resdata = null;
            callback = null;
            kroll_obj = null;
        }
    }

    private void killProcess()
    {

    }

    private void test(ActivityManager.RunningTaskInfo taskinfo)
    {
        Log.i("PACKAGE_NAME", taskinfo.topActivity.getPackageName());
        Log.i("CLASS NAME", taskinfo.topActivity.getClassName());
    }

    public void sendData(KrollDict data, ActivityProxy activity) {
        // Builds an intent addressed by action only. The required keys (uuid, type, mode, bizNo,
        // serialNo, downPasswordNo, localNo, amount, taxFree, fee) are read with toString(), so
        // each one has to be present in data.
        Intent intent = new Intent();
        intent.setAction("com.kismobile.pay");

        intent.putExtra("uuid", data.get("uuid").toString());

        // 선택사항 Start {
        if (data.get("approvalNo") != null) {                       // 취소하려는 카드의 승인번호
            intent.putExtra("approvalNo", data.get("approvalNo").toString());
        }
        if (data.get("approvalDate") != null) {                     // 취소하려는 카드의 승인일자
            intent.putExtra("approvalDate", data.get("approvalDate").toString());
        }
        // } End

        intent.putExtra("type", data.get("type").toString());
        intent.putExtra("mode", data.get("mode").toString());
        intent.putExtra("bizNo", data.get("bizNo").toString());
        intent.putExtra("serialNo", data.get("serialNo").toString());
        intent.putExtra("downPasswordNo", data.get("downPasswordNo").toString());
        intent.putExtra("localNo", data.get("localNo").toString());
        intent.putExtra("amount", data.get("amount").toString());
        intent.putExtra("taxFree", data.get("taxFree").toString());
        intent.putExtra("fee", data.get("fee").toString());

        // 선택사항 Start {
        if (data.get("installment") != null) {
            // installment is the only extra sent as an int. "3" becomes 3, while a non-numeric
            // value makes parseInt throw before the activity starts.
            intent.putExtra("installment", Integer.parseInt(data.get("installment").toString()));
        }
        if (data.get("cashReceiptType") != null) {
            intent.putExtra("cashReceiptType", data.get("cashReceiptType").toString());
        }
        if (data.get("cashReceiptNo") != null) {
            intent.putExtra("cashReceiptNo", data.get("cashReceiptNo").toString());
        }
        // } End
        intent.putExtra("agencyApp", activity.getActivity().getApplicationContext().getPackageName());

        // setFlags replaces any existing flags, then addFlags ORs in SINGLE_TOP and CLEAR_TOP, so
        // all three end up set. NO_HISTORY keeps the started activity out of the back stack once
        // the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.getActivity().startActivity(intent);
    }
}
