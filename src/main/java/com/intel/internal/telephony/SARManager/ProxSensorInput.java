/*
 * Reports a proximity sensor as ON or OFF only during calls. The call-state listener registers
 * this object with the SensorManager when a call starts and unregisters it when the call ends.
 * onSensorChanged compares each reading with the configured detect and release thresholds and
 * calls setState only when the near flag flips. Data activity plays no part here.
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

public class ProxSensorInput extends SensorStateInput implements SensorEventListener
{
	private Phone mPhone;
	private Context mContext;

	private final String LOGTAG            = "SARProxSensorInput";
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private int mSensorIndex;
	private float mProxDetectThreshold;
	private float mProxReleaseThreshold;
	private boolean mProximityDetected;
	private boolean mInCall;
	
    private static final float DEFAULT_PROXIMITY_DETECT_THRESHOLD  = 3f;
    private static final float DEFAULT_PROXIMITY_RELEASE_THRESHOLD = 5f;
    

	@Override
	public void init(XmlPullParser xpp, Context context)
	{
		super.init(xpp, context);
		mPhone = ((PhoneProxy)PhoneFactory.getDefaultPhone()).getActivePhone();
		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		// Without sensorindex the default proximity sensor is used. A bad index throws, and the
		// loader then logs the error and skips this input.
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
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // mInCall starts false, so a call already active at startup registers the sensor at once.
        mPhoneStateListener.onCallStateChanged(tm.getCallState(), null);
	}
	
	PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
        	boolean inCall = (state != TelephonyManager.CALL_STATE_IDLE);
        	// Acting only on idle/non-idle transitions keeps register and unregister calls
        	// alternating.
        	if (mInCall != inCall) {
				if (inCall) {
					onCallStarted();
				} else {
					onCallStopped();
				}
        	}
        	mInCall = inCall;
        }
    };

	private void onCallStarted() {
		// activate sensor
		Log.d(LOGTAG, "onCallStarted()");
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
	}

	private void onCallStopped() {
		// deactivate sensor
		mProximityDetected = false;
		// Forcing OFF before unregistering makes the policy leave the near state when the call
		// ends, because no further sensor events will arrive.
		onProximityChanged();

		Log.d(LOGTAG, "onCallStopped()");
		mSensorManager.unregisterListener(this);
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
		Log.v(LOGTAG, "onSensorChanged() ==> " + event.values[0]); 
		// With the defaults, 3 and 5: a reading of 2 is not above 3 and is below 5, so it is near;
		// 4 is above 3, so far. A reading neither above detect nor below release counts as far,
		// not as the previous value.
		if (event.values[0] > mProxDetectThreshold) {
			proximityDetected = false;
		} else if (event.values[0] < mProxReleaseThreshold) {
			proximityDetected = true;
		}
		Log.v(LOGTAG, "detect: " + proximityDetected + " current " + mProximityDetected);
		if (mProximityDetected != proximityDetected) {
			mProximityDetected = proximityDetected;
			onProximityChanged();
		}
	}
}
