/*
 * Turns a proximity sensor reading into an ON/OFF input state for the SAR policy, and keeps the
 * sensor registered while a call is up or while cellular data is moving. A PhoneStateListener
 * feeds call, data-activity and data-connection callbacks into private handlers. Those handlers
 * register or unregister this object with the SensorManager, and mIsSensorActive guards against
 * registering twice. onSensorChanged applies the configured thresholds and calls setState only
 * when the near flag flips.
 */
package com.intel.internal.telephony.SARManager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.android.internal.telephony.PhoneProxy;

import org.xmlpull.v1.XmlPullParser;

public class AlwaysConnectedProxSensorInput extends SensorStateInput implements SensorEventListener
{
	private Phone mPhone;
	private Context mContext;
	private final String LOGTAG            = "SARACPSI";
	private boolean DBG                    = true;

	private SensorManager mSensorManager;
	private Sensor mSensor;
	private int mSensorIndex;
	private float mProxDetectThreshold;
	private float mProxReleaseThreshold;
	private boolean mProximityDetected;
	private boolean mInCall;
	private int mDataDirection             = TelephonyManager.DATA_ACTIVITY_DORMANT;
	private boolean mIsSensorActive      = false;
	private boolean mIsDataOn            = false;
	private static final float DEFAULT_PROXIMITY_DETECT_THRESHOLD  = 3f;
	private static final float DEFAULT_PROXIMITY_RELEASE_THRESHOLD = 5f;

	@Override
	public void init(XmlPullParser xpp, Context context)
	{
		super.init(xpp, context);
		mPhone = ((PhoneProxy)PhoneFactory.getDefaultPhone()).getActivePhone();
		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		// Without sensorindex the default proximity sensor is used. A non-numeric or out-of-range
		// index throws, and SARManagerCore.loadClass then logs the error and never registers this
		// input.
		if (xpp.getAttributeValue(null, "sensorindex") == null) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		} else {
			mSensorIndex = Integer.parseInt(xpp.getAttributeValue(null, "sensorindex"));
			mSensor = mSensorManager.getSensorList(Sensor.TYPE_PROXIMITY).get(mSensorIndex);
		}

		// read thresholds from the config attributes
		if (xpp.getAttributeValue(null, "detectthreshold") == null) {
			mProxDetectThreshold = DEFAULT_PROXIMITY_DETECT_THRESHOLD;
		} else {
			mProxDetectThreshold = Float.parseFloat(xpp.getAttributeValue(null, "detectthreshold"));
		}
		if (xpp.getAttributeValue(null, "releasethreshold") == null) {
			mProxReleaseThreshold = DEFAULT_PROXIMITY_RELEASE_THRESHOLD;
		} else {
			mProxReleaseThreshold = Float.parseFloat(xpp.getAttributeValue(null, "releasethreshold"));
		}
		TelephonyManager tm =
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Call state, data activity and connection state together decide whether the sensor stays
		// registered, so all three are subscribed.
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE
				| PhoneStateListener.LISTEN_DATA_ACTIVITY
				| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
				);
		// Primes the call flag: mInCall starts false, so only a call already active at startup
		// runs onCallStarted. mDataDirection starts as DORMANT, so the dormant prime on the next
		// line sees no change and skips onDataActivityChanged.
		mPhoneStateListener.onCallStateChanged(tm.getCallState(), null);
		mPhoneStateListener.onDataActivity(TelephonyManager.DATA_ACTIVITY_DORMANT);
	}

	PhoneStateListener mPhoneStateListener = new PhoneStateListener()
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			boolean inCall = (state != TelephonyManager.CALL_STATE_IDLE);
			// Only a transition between idle and non-idle runs a handler; RINGING to OFFHOOK
			// counts as no change.
			if (mInCall != inCall) {
				if (inCall) {
					onCallStarted();
				} else {
					onCallStopped();
				}
			}
			mInCall = inCall;
		}

		@Override
		public void onDataActivity(int direction) {
			if (mDataDirection != direction) {
				onDataActivityChanged(direction);
			}
			mDataDirection = direction;
		}

		@Override
		public void onDataConnectionStateChanged(int state, int networkType)
		{
			onDataConnectionChange(state, networkType);
		}
	};

	private void onCallStarted() {
		if(DBG) Log.d(LOGTAG, "onCallStarted() " + mIsSensorActive  );
		if (!mIsSensorActive) {
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
			mIsSensorActive = true;
		}
	}

	private void onCallStopped() {
		if(DBG) Log.d(LOGTAG, "onCallStopped() " + mIsSensorActive + " " + mIsDataOn );
		// The sensor is released only if data is idle too. Proximity is forced to OFF first so the
		// policy is not left holding ON after the sensor stops reporting.
		if (mIsSensorActive && !mIsDataOn) {
			mProximityDetected = false;
			onProximityChanged();
			mSensorManager.unregisterListener(this);
			mIsSensorActive = false;
		}
	}

	private void onDataActivityChanged(int direction)
	{
		if(DBG) Log.d(LOGTAG, "onDataActivityChanged()" + direction  + " " + mIsSensorActive + " " + mInCall + " " + mIsDataOn);
		// IN, OUT and INOUT keep the sensor registered. DORMANT, NONE and any other value reach
		// the release branch through the default label, which releases only when no call needs the
		// sensor.
		switch (direction) {
		case TelephonyManager.DATA_ACTIVITY_IN:
		case TelephonyManager.DATA_ACTIVITY_INOUT:
		case TelephonyManager.DATA_ACTIVITY_OUT:
			if (!mIsSensorActive) {
				mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
				mIsSensorActive = true;
			}
			mIsDataOn = true;
			break;
		default:
		case TelephonyManager.DATA_ACTIVITY_NONE:
			if (mIsSensorActive && !mInCall) {
				mSensorManager.unregisterListener(this);
				mIsSensorActive = false;
			}
			mIsDataOn = false;
			break;
		}
	}

	private void onDataConnectionChange(int state, int networkType)
	{
		if(DBG) Log.d(LOGTAG, "onDataConnectionChange()" + state  + " " + mInCall + " " + networkType + " " + mIsSensorActive);
		// During a call the connection state is ignored; outside a call, any state other than
		// DATA_CONNECTED releases the sensor.
		if(mInCall) {
			return;
		} else {
			if ( mIsSensorActive && (state != TelephonyManager.DATA_CONNECTED) ) {
				mSensorManager.unregisterListener(this);
				mIsSensorActive = false;
			}
		}
	}

	private void onProximityChanged() {
		setState(mProximityDetected ? SensorStateInput.STATE_ON : SensorStateInput.STATE_OFF);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		boolean proximityDetected = false;
		if(event.values == null || event.values.length == 0) {
			return;
		}
		if(DBG) Log.v(LOGTAG, "onSensorChanged() ==> " + event.values[0]);
		// With the defaults, detect 3 and release 5: a reading of 2 is not above 3 and is below 5,
		// so it is near; 4 is above 3, so far; 3 itself counts as near. A reading neither above
		// detect nor below release leaves the flag false.
		if (event.values[0] > mProxDetectThreshold) {
			proximityDetected = false;
		} else if (event.values[0] < mProxReleaseThreshold) {
			proximityDetected = true;
		}
		if(DBG) Log.v(LOGTAG, "detect: " + proximityDetected + " current " + mProximityDetected);
		if (mProximityDetected != proximityDetected) {
			mProximityDetected = proximityDetected;
			onProximityChanged();
		}
	}
}
