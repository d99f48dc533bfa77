/*
 * Supplies the ON and OFF strings that proximity inputs report as their state.
 */
package com.intel.internal.telephony.SARManager;

public class SensorStateInput extends Input {
	public static String STATE_ON = "ON";
	public static String STATE_OFF = "OFF";
}
