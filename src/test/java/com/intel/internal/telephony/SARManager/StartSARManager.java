package com.intel.internal.telephony.SARManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.android.internal.telephony.PhoneProxy;
import com.intel.internal.telephony.OemTelephony.IOemTelephony;
import com.intel.internal.telephony.OemTelephony.OemTelephonyService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Starts the component in its host, Robolectric, as the phone process would: the default phone,
 * the OEM telephony service, a proximity sensor and /etc/sarconfig.xml, then the ready broadcast.
 * Run by name (README); the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSARManager {
	static final File CONFIG = new File("/etc/sarconfig.xml");

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		PhoneProxy.makeDefaultPhone(app);
		ShadowServiceManager.addBinderService("oemtelephony", IOemTelephony.class, new OemTelephonyService());
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		if (!CONFIG.exists()) {
			Files.copy(new File("config/sarconfig.xml").toPath(), CONFIG.toPath());
		}
		app.sendBroadcast(new Intent("intel.intent.action.OEM_TELEPHONY_READY"));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
