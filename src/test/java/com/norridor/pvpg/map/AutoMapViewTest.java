/*
 * Drives AutoMapView with simulated GPS fixes and checks four things: where the map scrolls,
 * whether the person marker or the off-map notice shows, which page a map point opens, and how a
 * disabled GPS provider is handled. Each test builds a fresh activity with
 * Robolectric.setupActivity. GpsFix.moveTo delivers a fix and idles the main looper, so the view
 * has reacted before each assertion. assertOnMap always checks the two overlays together, because
 * one is expected visible exactly when the other is hidden.
 */
package com.norridor.pvpg.map;

import static com.norridor.pvpg.GpsFix.moveTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.norridor.pvpg.R;
import com.norridor.pvpg.web.BrowserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J7, J8 and J9: the map that follows GPS. The screen is 320x470 px, so a pixel is centred at a
 * scroll of (x - 160, y - 235).
 */
@RunWith(RobolectricTestRunner.class)
public class AutoMapViewTest {

	/** The map's upper-left corner, as AutoMapView holds it. */
	private static final double LONGITUDE = 17.4268398284912109375;
	/**
	 * Fixes just inside this corner map to pixel (0, 0), while the corner itself counts as off the
	 * map, as mapsTheEdgesInsideAndPastThemOutside checks.
	 */
	private static final double LATITUDE = 40.818153381347656250;

	@Test
	public void followsThePositionAndShowsWhenItIsOffTheMap() {
		AutoMapView view = Robolectric.setupActivity(AutoMapView.class);
		View container = view.findViewById(R.id.containerLinearLayout);
		ImageView map = view.findViewById(R.id.autoMapImageView);
		moveTo(view, 17.43, 40.816);
		// The fix is expected at pixel (630, 428), so the scroll that centres it is (470, 193).
		assertEquals(630 - 160, container.getScrollX());
		assertEquals(428 - 235, container.getScrollY());
		assertOnMap(view, true);

		moveTo(view, 17.44, 40.816);
		assertOnMap(view, false);
		// While the position is off the map, the image is dimmed to alpha 75 and the scroll stays
		// where the last on-map fix put it.
		assertEquals(75, map.getDrawable().getAlpha());
		assertEquals(630 - 160, container.getScrollX());

		moveTo(view, 17.43, 40.816);
		assertOnMap(view, true);
		// Back on the map, the image returns to full opacity, 255.
		assertEquals(255, map.getDrawable().getAlpha());
	}

	@Test
	public void mapsTheEdgesInsideAndPastThemOutside() {
		AutoMapView view = Robolectric.setupActivity(AutoMapView.class);
		View container = view.findViewById(R.id.containerLinearLayout);
		moveTo(view, LONGITUDE + 0.00001, LATITUDE - 0.00001);
		assertOnMap(view, true);
		// Pixel (0, 0) is centred at a scroll of (-160, -235), so near the corner the scroll goes
		// negative.
		assertEquals(-160, container.getScrollX());
		assertEquals(-235, container.getScrollY());
		moveTo(view, LONGITUDE + 0.00538, 40.816);
		assertOnMap(view, true);
		assertEquals(1074 - 160, container.getScrollX());
		// At 0.0054 degrees east of the corner the position is past the image's right edge, while
		// 0.00538 still maps to pixel 1074.
		moveTo(view, LONGITUDE + 0.0054, 40.816);
		assertOnMap(view, false);
		// The corner's exact coordinates fall outside, so the lower bound is exclusive.
		moveTo(view, LONGITUDE, LATITUDE);
		assertOnMap(view, false);
		moveTo(view, LONGITUDE - 0.001, 40.816);
		assertOnMap(view, false);
		moveTo(view, 17.43, LATITUDE + 0.001);
		assertOnMap(view, false);
	}

	@Test
	public void reachingAPointOpensItsPageOncePerVisit() {
		AutoMapView view = Robolectric.setupActivity(AutoMapView.class);
		ShadowActivity shadow = shadowOf(view);
		moveTo(view, 17.42800, 40.81700);
		// Request code 1 lets the page's result come back to AutoMapView.
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		Intent intent = started.intent;
		assertEquals(BrowserView.class.getName(), intent.getComponent().getClassName());
		assertEquals(BrowserView.MODE_AUTO, intent.getStringExtra(BrowserView.EXTRA_MODE));
		assertEquals(BrowserView.ACTION_PLAYER, intent.getStringExtra(BrowserView.EXTRA_ACTION));
		assertEquals(0, intent.getIntExtra(BrowserView.EXTRA_INDEX, -1));
		assertEquals("The square", intent.getStringExtra(BrowserView.EXTRA_TITLE));
		assertEquals("point1_en.html", intent.getStringExtra(BrowserView.EXTRA_LINK));
		assertEquals("point1.ogg", intent.getStringExtra(BrowserView.EXTRA_AUDIO));

		// A fix 0.00001 degrees east of the first is still at the same point, so no second page
		// opens.
		moveTo(view, 17.42801, 40.81700);
		assertNull(shadow.getNextStartedActivityForResult());
		// Leaving the point and coming back counts as a new visit, and the page opens again.
		moveTo(view, 17.43, 40.816);
		moveTo(view, 17.42800, 40.81700);
		assertEquals(0, shadow.getNextStartedActivityForResult().intent.getIntExtra(BrowserView.EXTRA_INDEX, -1));

		// Receiving the page's RESULT_OK also ends the visit: the next fix on the same point opens
		// the page again without leaving first.
		shadow.receiveResult(intent, Activity.RESULT_OK, null);
		moveTo(view, 17.42800, 40.81700);
		assertEquals(0, shadow.getNextStartedActivityForResult().intent.getIntExtra(BrowserView.EXTRA_INDEX, -1));
	}

	@Test
	public void gpsOffShowsTheAlert() {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The provider is turned off before the activity is created, so the activity finds GPS
		// disabled when it starts.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		AutoMapView view = Robolectric.setupActivity(AutoMapView.class);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(view.getString(R.string.alert_gps_enable_title), shadowOf(alert).getTitle().toString());
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The dialog's button handler is posted to the main looper, so the looper is idled before
		// the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(view).getNextStartedActivity().getAction());

		// Turning the provider back on is expected to show the gps_enabled toast once the looper
		// runs.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(view.getString(R.string.gps_enabled), ShadowToast.getTextOfLatestToast());

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		AutoMapView cancelled = Robolectric.setupActivity(AutoMapView.class);
		// Cancelling the alert, instead of opening the settings, finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.isFinishing());
	}

	/**
	 * On the map the person marker is VISIBLE and the off-map layout INVISIBLE; off the map it is
	 * the reverse.
	 */
	private static void assertOnMap(AutoMapView view, boolean onMap) {
		assertEquals(onMap ? View.VISIBLE : View.INVISIBLE, view.findViewById(R.id.personImageView).getVisibility());
		assertEquals(onMap ? View.INVISIBLE : View.VISIBLE, view.findViewById(R.id.outOfMapRelativeLayout).getVisibility());
	}

}
