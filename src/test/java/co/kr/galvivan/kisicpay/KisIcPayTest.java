/*
 * Checks that sendData starts the payment app with the request as intent extras, that the app's
 * broadcast answer reaches the registered callback exactly once, and that unregistering removes
 * the receiver. The answer is faked by broadcasting the request's extras plus a result map, and
 * the main looper is idled so the module's receiver handles it before the callback is asked for.
 */
package co.kr.galvivan.kisicpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renvovia.pigcounter.Harness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.ActivityProxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KisIcPayTest {
	@Test
	public void paymentAppIsStartedAndItsAnswerReachesTheCallbackOnce() throws Exception {
		Activity root = Harness.startApp();
		Application app = RuntimeEnvironment.getApplication();
		ModuleKisIcPayModule kis = Harness.require("co.kr.galvivan.kisicpay");
		List<HashMap> calls = new ArrayList<>();
		// The callback collects every argument map it is called with, so the test can count its
		// calls.
		kis.registerICReader((object, args) -> calls.add(args));

		KrollDict data = new KrollDict();
		for (String key : new String[] { "uuid", "type", "mode", "bizNo", "serialNo", "downPasswordNo", "localNo",
				"amount", "taxFree", "fee", "cashReceiptNo" }) {
			data.put(key, key + "-value");
		}
		// installment is given as a string but has to arrive as an int extra; the other keys are
		// echoed as "key-value" so each one can be traced.
		data.put("installment", "3");
		kis.sendData(data, new ActivityProxy(root));

		Intent request = shadowOf(app).getNextStartedActivity();
		assertEquals("com.kismobile.pay", request.getAction());
		assertEquals("amount-value", request.getStringExtra("amount"));
		assertEquals(3, request.getIntExtra("installment", 0));
		assertEquals("com.renvovia.pigcounter", request.getStringExtra("agencyApp"));
		// Keys missing from data, such as approvalNo, are left out of the intent instead of being
		// sent empty.
		assertFalse(request.hasExtra("approvalNo"));
		assertTrue(request.hasExtra("cashReceiptNo"));

		// The payment app answers with the result and the request's extras.
		HashMap<String, String> result = new HashMap<>();
		result.put("resultCode", "0000");
		Intent answer = new Intent(Intent.ACTION_MAIN).putExtras(request).putExtra("result", result);
		app.sendBroadcast(answer);
		// The broadcast is only delivered when the main looper is idled, so callKisCallback would
		// find nothing without this step.
		shadowOf(Looper.getMainLooper()).idle();

		kis.callKisCallback();
		// The second call must not deliver the same answer again.
		kis.callKisCallback();
		assertEquals(1, calls.size());
		assertEquals(result, calls.get(0).get("result"));
		// keyset's result flag is true for this answer.
		assertEquals(true, ((HashMap) calls.get(0).get("keyset")).get("result"));
		HashMap reqData = (HashMap) calls.get(0).get("reqData");
		assertEquals("uuid-value", reqData.get("uuid"));
		// reqData is built from the request's extras without the result that the answer added.
		assertFalse(reqData.containsKey("result"));

		kis.unregisterICReader();
		// Once unregistered, no receiver in the app matches the answer intent.
		assertTrue(shadowOf(app).getReceiversForIntent(answer).isEmpty());
	}
}
