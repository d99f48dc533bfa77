/*
 * Stand-in for the OEM telephony service. The real one drives the modem, a device that is not
 * here: this one keeps the RF power cutback table it was given and logs it.
 */
package com.intel.internal.telephony.OemTelephony;

import android.util.Log;

public class OemTelephonyService extends IOemTelephony.Stub {
	private static final String LOGTAG = "OemTelephonyService";

	private int mRFPowerCutbackTable = -1;

	@Override
	public void setRFPowerCutbackTable(int table) {
		Log.i(LOGTAG, "RF power cutback table set to " + table);
		mRFPowerCutbackTable = table;
	}

	public int getRFPowerCutbackTable() {
		return mRFPowerCutbackTable;
	}
}
