/*
 * Starts the core as the phone process does, by the OEM telephony ready broadcast with
 * /etc/sarconfig.xml in place, and checks init with no config file. Each test runs with its own
 * copy of that file, and any existing one is put back afterwards.
 */
package com.intel.internal.telephony.SARManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.PhoneFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start by the ready broadcast. Relies on SARManagerCore's static instance, and resets it before each test. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static final File CONFIG = StartSARManager.CONFIG;
	private static final File SAVED = new File("/etc/sarconfig.xml.saved-by-test");

	private TestHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new TestHost();
		// Cleared by reflection so no core from an earlier test is carried over.
		Field instance = SARManagerCore.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Any existing config is moved aside, so missingConfigGivesNull sees no file.
		if (CONFIG.exists()) {
			Files.move(CONFIG.toPath(), SAVED.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@After
	public void tearDown() throws Exception {
		Files.deleteIfExists(CONFIG.toPath());
		if (SAVED.exists()) {
			Files.move(SAVED.toPath(), CONFIG.toPath());
		}
	}

	@Test
	public void broadcastStartsCoreFromEtcConfig() throws Exception {
		Files.copy(new File("config/sarconfig.xml").toPath(), CONFIG.toPath());
		mHost.app.sendBroadcast(new Intent("intel.intent.action.OEM_TELEPHONY_READY"));
		// Running the main looper delivers the broadcast, which starts a core from the copy of
		// config/sarconfig.xml.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("start applies the default state", 0, mHost.service.getRFPowerCutbackTable());

		TelephonyManager tm = (TelephonyManager) mHost.app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Under that config, a reading of 0 during the call gives table 1 and a reading of 8 gives
		// 0.
		mHost.sense(mHost.sensor, 0f);
		assertEquals(1, mHost.service.getRFPowerCutbackTable());
		mHost.sense(mHost.sensor, 8f);
		assertEquals(0, mHost.service.getRFPowerCutbackTable());
	}

	@Test
	public void missingConfigGivesNull() {
		assertNull(SARManagerCore.init(PhoneFactory.getDefaultPhone()));
	}
}
