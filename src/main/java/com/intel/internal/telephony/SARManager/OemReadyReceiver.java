/*
 * Starts the SAR manager when the OEM telephony service announces readiness, passing the active
 * phone so the core can use its context. A repeat broadcast calls SARManagerCore.init again, which
 * then only logs.
 */
package com.intel.internal.telephony.SARManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.android.internal.telephony.PhoneProxy;

public class OemReadyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("intel.intent.action.OEM_TELEPHONY_READY")) {
			// call init from SARManagerCore

			Phone phone = ((PhoneProxy)PhoneFactory.getDefaultPhone()).getActivePhone();
			SARManagerCore.init(phone);
		}
	}
}
