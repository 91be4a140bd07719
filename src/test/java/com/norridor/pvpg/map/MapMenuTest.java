/*
 * Checks MapMenu's three getMapPoint look-ups, by page link, by GPS degrees and by map pixel,
 * against the points loaded from the app's assets.
 */
package com.norridor.pvpg.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MapMenu's look-ups over the map points of innermenu.json, whose first two points are neighbours.
 */
@RunWith(RobolectricTestRunner.class)
public class MapMenuTest {

	private final MapMenu mapMenu = new MapMenu(RuntimeEnvironment.getApplication().getAssets());

	@Test
	public void findsPointByLink() {
		assertEquals(1, mapMenu.getMapPoint("point2_en.html").getIndex());
		// A link that is not a map point's page yields null.
		assertNull(mapMenu.getMapPoint("history_en.html"));
	}

	@Test
	public void gpsLookUpTakesTheLastClosePoint() {
		assertEquals(0, mapMenu.getMapPoint(17.42800, 40.81700).getIndex());
		// 0.00006 degrees east of point 0's fix is near both points, and the later one, index 1,
		// is returned.
		assertEquals(1, mapMenu.getMapPoint(17.42806, 40.81700).getIndex());
		// 0.00008 degrees north is beyond the 0.00007 nearness, so no point is found.
		assertNull(mapMenu.getMapPoint(17.42800, 40.81708));
	}

	@Test
	public void pixelLookUpTakesTheFirstHit() {
		assertEquals(0, mapMenu.getMapPoint(610, 910).getIndex());
		// Twenty pixels lower, index 1 is expected instead of index 0.
		assertEquals(1, mapMenu.getMapPoint(610, 930).getIndex());
		assertNull(mapMenu.getMapPoint(380, 700));
	}

}
