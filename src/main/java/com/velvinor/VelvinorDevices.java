/*
 * Enum of the two device kinds, TABLET and STB.
 */
package com.velvinor;

public enum VelvinorDevices {
	TABLET,
	STB
}
