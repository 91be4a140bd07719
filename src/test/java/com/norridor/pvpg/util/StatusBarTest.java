/*
 * Checks StatusBar.getHeight under four screen densities, switched one after another within a
 * single test.
 */
package com.norridor.pvpg.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J12: the status bar's height for each density.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusBarTest {

	@Test
	public void heightFollowsTheDensity() {
		Application context = RuntimeEnvironment.getApplication();
		String[] densities = {"ldpi", "mdpi", "hdpi", "xhdpi"};
		int[] heights = {19, 25, 38, 25};
		for (int i = 0; i < densities.length; i++) {
			// setQualifiers changes the density for the same application context before each call.
			// The density's name is the failure message, so a failure names it.
			RuntimeEnvironment.setQualifiers(densities[i]);
			assertEquals(densities[i], heights[i], StatusBar.getHeight(context));
		}
	}

}
