/*
 * Sets up what the phone process would provide: a default phone, the OEM telephony service under
 * its binder name and a proximity sensor. It then loads configs into cores and feeds sensor
 * readings, each test holding its own instance.
 */
package com.intel.internal.telephony.SARManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.android.internal.telephony.PhoneProxy;
import com.intel.internal.telephony.OemTelephony.IOemTelephony;
import com.intel.internal.telephony.OemTelephony.OemTelephonyService;

import java.io.ByteArrayInputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;

/** The host's part, as the phone process does it, for the tests. */
class TestHost {
	static final String PKG = "com.intel.internal.telephony.SARManager.";

	final Application app = RuntimeEnvironment.getApplication();
	final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
	/**
	 * Reads -1 until something sets a table, which tests use to tell that nothing was applied.
	 */
	final OemTelephonyService service = new OemTelephonyService();

	TestHost() {
		PhoneProxy.makeDefaultPhone(app);
		ShadowServiceManager.addBinderService("oemtelephony", IOemTelephony.class, service);
		shadowOf(sensorManager).addSensor(sensor);
	}

	/** A core loaded from the given tags, wrapped in the config's root element. */
	SARManagerCore load(String tags) throws Exception {
		SARManagerCore core = new SARManagerCore(app);
		// getBytes uses the platform charset, which matters only if the tags hold non-ASCII text.
		core.loadConfig(new ByteArrayInputStream(("<sarconfig>" + tags + "</sarconfig>").getBytes()));
		return core;
	}

	void sense(Sensor target, float value) {
		// The event carries the single value with timestamp 1 and goes only to listeners
		// registered for target.
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(target, new float[] {value}).setTimestamp(1).build(), target);
	}
}
