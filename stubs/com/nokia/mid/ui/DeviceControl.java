// Stand-in for the phone's own Nokia UI API, which no registry serves: the backlight is a device,
// so this does nothing.
package com.nokia.mid.ui;

public class DeviceControl {

	/**
	 * This does nothing, unlike Nokia's, which sets the backlight.
	 */
	public static void setLights(int num, int level) {
	}
}
