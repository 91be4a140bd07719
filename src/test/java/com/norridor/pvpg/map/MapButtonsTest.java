/*
 * Clicks each map button on the menu, on a page and on the two map screens, and checks that it
 * starts the matching map activity. assertOpens reads the next started intent from the activity's
 * shadow.
 */
package com.norridor.pvpg.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norridor.pvpg.R;
import com.norridor.pvpg.menu.MenuView;
import com.norridor.pvpg.web.BrowserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J3: each map button opens its map through the layout's android:onClick.
 */
@RunWith(RobolectricTestRunner.class)
public class MapButtonsTest {

	@Test
	public void mapButtonsOpenTheirMaps() {
		Activity menu = Robolectric.setupActivity(MenuView.class);
		assertOpens(menu, R.id.autoMapButton, AutoMapView.class);
		assertOpens(menu, R.id.manualMapButton, ManualMapView.class);
		// BrowserView is started with the same title and link extras that the menu sends.
		Intent page = new Intent().putExtra("title", "History").putExtra("link", "history_en.html");
		Activity browser = Robolectric.buildActivity(BrowserView.class, page).setup().get();
		assertOpens(browser, R.id.autoMapButton, AutoMapView.class);
		assertOpens(browser, R.id.manualMapButton, ManualMapView.class);
		// Each map screen offers a button for the other map.
		assertOpens(Robolectric.setupActivity(AutoMapView.class), R.id.manualMapButton, ManualMapView.class);
		assertOpens(Robolectric.setupActivity(ManualMapView.class), R.id.autoMapButton, AutoMapView.class);
	}

	private static void assertOpens(Activity activity, int buttonId, Class<?> map) {
		activity.findViewById(buttonId).performClick();
		assertEquals(map.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

}
