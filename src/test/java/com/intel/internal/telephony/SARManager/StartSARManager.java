package com.intel.internal.telephony.SARManager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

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
		TestHost host = new TestHost();
		if (!CONFIG.exists()) {
			Files.copy(new File("config/sarconfig.xml").toPath(), CONFIG.toPath());
		}
		host.app.sendBroadcast(new Intent("intel.intent.action.OEM_TELEPHONY_READY"));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
