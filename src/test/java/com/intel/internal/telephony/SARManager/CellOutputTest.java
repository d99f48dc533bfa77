/*
 * Drives a CellOutput loaded from a one-tag config and checks what reaches the OEM telephony
 * service and the notification manager. Each test builds a fresh TestHost, so the service starts
 * at its unset table of -1 with no notification posted.
 */
package com.intel.internal.telephony.SARManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowServiceManager;

/** CellOutput's notification flag is static: each test sets it by loading its own output. */
@RunWith(RobolectricTestRunner.class)
public class CellOutputTest {
	private TestHost mHost;
	private ShadowNotificationManager mNotifications;

	@Before
	public void setUp() {
		mHost = new TestHost();
		mNotifications = shadowOf((NotificationManager) mHost.app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * The attribute text is spliced into the tag as given; passing an empty string leaves the
	 * attribute out.
	 */
	private Output load(String notifications) throws Exception {
		return mHost.load("<output name='cell' class='" + TestHost.PKG + "CellOutput' " + notifications + " />")
				.findOutput("cell");
	}

	@Test
	public void tablesReachServiceWithNotification() throws Exception {
		Output cell = load("notifications='true'");
		cell.setState("2");
		assertEquals(2, mHost.service.getRFPowerCutbackTable());
		cell.setState("1");
		assertEquals(1, mHost.service.getRFPowerCutbackTable());
		// Two table changes leave one notification, under id 1, titled with the latest table.
		assertEquals(1, mNotifications.size());
		assertEquals("RFCBT : 1",
				mNotifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
		// A state of 3 is expected not to change the table, which stays at 1.
		cell.setState("3");
		assertEquals(1, mHost.service.getRFPowerCutbackTable());
	}

	@Test
	public void noNotificationUnlessAsked() throws Exception {
		load("").setState("0");
		assertEquals(0, mHost.service.getRFPowerCutbackTable());
		assertTrue(mNotifications.getAllNotifications().isEmpty());
	}

	@Test
	public void nothingSentWithoutService() throws Exception {
		ShadowServiceManager.setServiceAvailability("oemtelephony", false);
		load("notifications='true'").setState("2");
		// The service cannot be looked up, so it keeps its initial -1.
		assertEquals(-1, mHost.service.getRFPowerCutbackTable());
		assertTrue(mNotifications.getAllNotifications().isEmpty());
	}
}
