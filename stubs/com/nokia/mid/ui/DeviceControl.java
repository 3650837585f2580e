// Stand-in for the Nokia UI API class com.nokia.mid.ui.DeviceControl, absent from the host
// (MicroEmulator 2.0.4): the host has no backlight, so setting the lights does nothing.
package com.nokia.mid.ui;

public class DeviceControl {
	private DeviceControl() {
	}

	public static void setLights(int num, int level) {
	}
}
