/*
 * Stand-in for the OEM telephony service's binder interface, in the AIDL form its callers use:
 * the interface and its Stub, which hands itself back to callers in the same process.
 */
package com.intel.internal.telephony.OemTelephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOemTelephony extends IInterface {
	void setRFPowerCutbackTable(int table) throws RemoteException;

	public static abstract class Stub extends Binder implements IOemTelephony {
		private static final String DESCRIPTOR = "com.intel.internal.telephony.OemTelephony.IOemTelephony";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IOemTelephony asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return (iin instanceof IOemTelephony) ? (IOemTelephony) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
