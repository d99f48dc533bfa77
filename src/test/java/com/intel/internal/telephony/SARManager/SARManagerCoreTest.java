/*
 * Loads hand-written configs into a SARManagerCore and checks which inputs and outputs it keeps
 * and which policy state it applies to the cell output. Inputs are driven through setState, and
 * the result is read from the service's table.
 */
package com.intel.internal.telephony.SARManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Loading a configuration, and the policy it builds. */
@RunWith(RobolectricTestRunner.class)
public class SARManagerCoreTest {
	/**
	 * Two sensor-state inputs and the cell output, shared by both tests; PKG ends in a dot so
	 * class names join onto it.
	 */
	private static final String INPUTS =
			"<input name='a' class='" + TestHost.PKG + "SensorStateInput' />"
			+ "<input name='b' class='" + TestHost.PKG + "SensorStateInput' />"
			+ "<output name='cell' class='" + TestHost.PKG + "CellOutput' />";

	private TestHost mHost;

	@Before
	public void setUp() {
		mHost = new TestHost();
	}

	@Test
	public void unknownNamesAndClassesAreSkipped() throws Exception {
		SARManagerCore core = mHost.load(INPUTS
				+ "<input name='broken' class='" + TestHost.PKG + "NoSuchInput' />"
				+ "<output name='plain' class='java.lang.Object' />"
				+ "<policy name='p'><state name='on'>"
				+ "<input-state name='ghost' state='ON' /><input-state name='a' state='ON' />"
				+ "<output name='nowhere' state='2' /><output name='plain' state='2' /><output name='cell' state='1' />"
				+ "</state></policy>");
		// A class that cannot be loaded and a class that is not an output both leave nothing under
		// their names.
		assertNull(core.findInput("broken"));
		assertNull(core.findOutput("plain"));
		core.start();
		core.findInput("a").setState("ON");
		// The state still reaches cell although it also names an unknown input and two outputs
		// that were skipped.
		assertEquals(1, mHost.service.getRFPowerCutbackTable());
	}

	@Test
	public void firstMatchingStateInFileOrderElseDefault() throws Exception {
		SARManagerCore core = mHost.load(INPUTS + "<policy name='p'>"
				+ "<state name='both'><input-state name='a' state='ON' /><input-state name='b' state='ON' />"
				+ "<output name='cell' state='2' /></state>"
				+ "<state name='a'><input-state name='a' state='ON' /><output name='cell' state='1' /></state>"
				+ "<state name='default'><output name='cell' state='0' /></state>"
				+ "</policy><policy name='later'><state name='default'><output name='cell' state='2' /></state></policy>");
		Input a = core.findInput("a");
		Input b = core.findInput("b");
		a.setState("ON");
		b.setState("ON");
		assertEquals("nothing is applied before start", -1, mHost.service.getRFPowerCutbackTable());

		core.start();
		assertEquals("start applies the state that already matches", 2, mHost.service.getRFPowerCutbackTable());
		// With only a ON, 'both' fails and 'a' is the first match, giving table 1.
		b.setState("OFF");
		assertEquals(1, mHost.service.getRFPowerCutbackTable());
		b.setState("ON");
		assertEquals(2, mHost.service.getRFPowerCutbackTable());
		a.setState("OFF");
		// With neither input ON only 'default' matches, giving 0; the later policy's default of 2
		// does not take effect.
		assertEquals(0, mHost.service.getRFPowerCutbackTable());
	}
}
