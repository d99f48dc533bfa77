/*
 * Applies an RF power cutback table chosen by the SAR policy through the OEM telephony service,
 * and can post a notification naming the table. The state string is parsed as the table number.
 * The service binder is looked up again on every setState, so a service that appears after init is
 * still reached.
 */
package com.intel.internal.telephony.SARManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.intel.internal.telephony.OemTelephony.IOemTelephony;

import org.xmlpull.v1.XmlPullParser;

public class CellOutput extends Output {
	private static final String LOGTAG = "SARCellOutput";

	private static final boolean DBG = false;

	private IOemTelephony mOemTelephony;
	private static boolean EnableNotifications =  true;

	private NotificationManager mNM;

	private boolean getOemTelephony()
	{
		boolean Status = true;
		mOemTelephony =
			IOemTelephony.Stub.asInterface(ServiceManager.getService("oemtelephony"));
		if (mOemTelephony == null) {
			Log.e(LOGTAG, "Error getting oem telephony interface");
			Status = false;
		}
		return Status;
	}

	@Override
	public void init(XmlPullParser xpp, Context context) {
		super.init(xpp, context);

		getOemTelephony();
		mNM            = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A missing notifications attribute parses as false. The flag is static, so the last
		// CellOutput initialised decides it for every instance.
		EnableNotifications   = Boolean.parseBoolean(xpp.getAttributeValue(null, "notifications"));
	}

	@Override
	public void setState(String state)
	{
		// A non-numeric state throws NumberFormatException here; only tables 0, 1 and 2 reach the
		// service.
		int table = Integer.parseInt(state);

		switch(table)
		{
			case 1:
			case 0:
			case 2:
				if(getOemTelephony() == true) {
				try {
					mOemTelephony.setRFPowerCutbackTable(table);
				}catch (RemoteException ex) {
					Log.e(LOGTAG, "Error setting cutback table " + ex.toString());
				}

				if(EnableNotifications == true) {
					Notification notification = (new Notification.Builder(mContext))
						.setContentTitle("RFCBT : " + table)
						.setContentText("Current cutback table: " + table)
						.setSmallIcon(2130837588).build();
					if(mNM != null){
						// The fixed id 1 makes each new notification replace the previous one.
						mNM.notify(1, notification);
					}
				}
				}
				break;

			default:
				Log.e(LOGTAG, "Unexpected state: " + state);
		}
	}
}
