/*
 * Exercises the two proximity inputs through the shadow sensor and telephony managers, checking
 * when each input holds a sensor listener and what state a reading gives it. Call states go
 * through the shadow telephony manager, data events straight to the phone state listener, and
 * readings through TestHost.sense.
 */
package com.intel.internal.telephony.SARManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The proximity inputs, driven as the device drives them. */
@RunWith(RobolectricTestRunner.class)
public class SensorInputsTest {
	private TestHost mHost;
	private ShadowSensorManager mSensors;
	private ShadowTelephonyManager mTelephony;

	@Before
	public void setUp() {
		mHost = new TestHost();
		mSensors = shadowOf(mHost.sensorManager);
		mTelephony = shadowOf((TelephonyManager) mHost.app.getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void proxSensorInputWatchesDuringCalls() throws Exception {
		// TestHost already added one proximity sensor, so this one is second: getDefaultSensor
		// gives TestHost's, and index 1 of the list gives this one.
		mSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		Sensor first = mHost.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		Sensor second = mHost.sensorManager.getSensorList(Sensor.TYPE_PROXIMITY).get(1);
		SARManagerCore core = mHost.load(
				"<input name='default' class='" + TestHost.PKG + "ProxSensorInput' />"
				+ "<input name='second' class='" + TestHost.PKG + "ProxSensorInput' sensorindex='1' detectthreshold='1' />");
		Input near = core.findInput("default");
		Input configured = core.findInput("second");
		// Loading alone registers no sensor listener.
		assertFalse(mSensors.hasListener((SensorEventListener) near));

		mTelephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
		// A ringing call starts watching, and sensorindex='1' puts the second input on the second
		// sensor only.
		assertTrue(mSensors.hasListener((SensorEventListener) near, first));
		assertTrue(mSensors.hasListener((SensorEventListener) configured, second));
		assertFalse(mSensors.hasListener((SensorEventListener) configured, first));
		mHost.sense(second, 0f);
		assertEquals("ON", configured.getState());
		// At 3 the default input reads ON while the one with detectthreshold='1' reads OFF; that
		// one read ON at 0.
		mHost.sense(first, 3f);
		mHost.sense(second, 3f);
		assertEquals("ON", near.getState());
		assertEquals("OFF", configured.getState());

		mTelephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Going idle resets the state to OFF and removes the listener.
		assertEquals("OFF", near.getState());
		assertFalse(mSensors.hasListener((SensorEventListener) near));
	}

	@Test
	public void alwaysConnectedInputWatchesDuringCallsAndData() throws Exception {
		SensorEventListener input = (SensorEventListener) mHost.load(
				"<input name='prox' class='" + TestHost.PKG + "AlwaysConnectedProxSensorInput' />").findInput("prox");
		// Its callbacks are called directly to fake data events.
		PhoneStateListener registry = mTelephony.getListener();

		registry.onDataActivity(TelephonyManager.DATA_ACTIVITY_INOUT);
		assertTrue(mSensors.hasListener(input));
		registry.onDataActivity(TelephonyManager.DATA_ACTIVITY_NONE);
		assertFalse(mSensors.hasListener(input));
		registry.onDataActivity(TelephonyManager.DATA_ACTIVITY_IN);
		// Activity IN followed by a disconnection leaves no listener.
		registry.onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED, 0);
		assertFalse(mSensors.hasListener(input));

		mTelephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		registry.onDataActivity(TelephonyManager.DATA_ACTIVITY_NONE);
		registry.onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED, 0);
		// During an off-hook call the listener stays with no data activity and no connection.
		assertTrue(mSensors.hasListener(input));
		registry.onDataActivity(TelephonyManager.DATA_ACTIVITY_OUT);
		mTelephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Ending the call keeps the listener while the last data activity was OUT.
		assertTrue(mSensors.hasListener(input));
	}
}
