/*
 * Checks MapPoint.isCloseTo, in GPS degrees and in map pixels, against one point at (17.428,
 * 40.817) placed at pixel (100, 200).
 */
package com.norridor.pvpg.map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The nearness rules that the maps and the auto mode rest on.
 */
public class MapPointTest {

	private final MapPoint point = new MapPoint(0, "", "", "", "", new GPSCoordinates(17.428, 40.817),
			new CartesianCoordinates(100, 200));

	@Test
	public void gpsNearnessEndsAt0_00007Degrees() {
		assertTrue(point.isCloseTo(new GPSCoordinates(17.428 + 0.0000699, 40.817)));
		assertTrue(point.isCloseTo(new GPSCoordinates(17.428, 40.817 - 0.0000699)));
		assertFalse(point.isCloseTo(new GPSCoordinates(17.428 + 0.0000701, 40.817)));
		// An offset of 0.00005 on both axes is about 0.0000707 in a straight line, over the limit,
		// so nearness is a distance and not a test on each axis.
		assertFalse(point.isCloseTo(new GPSCoordinates(17.428 + 0.00005, 40.817 + 0.00005)));
	}

	@Test
	public void pixelHitBoxExcludesItsBounds() {
		// The hit box spans x from 80 to 270 and y from 180 to 220, all bounds excluded: from 20
		// px left to 170 px right of the point, and 20 px above and below it.
		assertTrue(point.isCloseTo(new CartesianCoordinates(81, 181)));
		assertTrue(point.isCloseTo(new CartesianCoordinates(269, 219)));
		assertFalse(point.isCloseTo(new CartesianCoordinates(80, 200)));
		assertFalse(point.isCloseTo(new CartesianCoordinates(270, 200)));
		assertFalse(point.isCloseTo(new CartesianCoordinates(100, 180)));
		assertFalse(point.isCloseTo(new CartesianCoordinates(100, 220)));
	}

}
