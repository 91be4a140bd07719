/*
 * Drives ManualMapView with synthetic touch events to check dragging, tapping on map points and
 * its bitmap memory cache. touch builds each event with MotionEvent.obtain and dispatches it
 * through the activity, so the screen's own touch handling runs. A drag is a DOWN, one or more
 * MOVEs, then an UP.
 */
package com.norridor.pvpg.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norridor.pvpg.R;
import com.norridor.pvpg.web.BrowserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J10 and J11: the map dragged by hand, 1400x1600 px on a 320x470 px screen, and its bitmap cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualMapViewTest {

	@Test
	public void dragScrollsWithinTheImage() {
		ManualMapView view = Robolectric.setupActivity(ManualMapView.class);
		View container = view.findViewById(R.id.containerLinearLayout);
		// The map opens at a scroll of (380, 700).
		assertScroll(container, 380, 700);
		touch(view, MotionEvent.ACTION_DOWN, 200, 300);
		touch(view, MotionEvent.ACTION_MOVE, 100, 200);
		touch(view, MotionEvent.ACTION_UP, 100, 200);
		// Moving the finger 100 px left and 100 px up moves the scroll 100 px right and down:
		// (380, 700) becomes (480, 800).
		assertScroll(container, 480, 800);

		touch(view, MotionEvent.ACTION_DOWN, 10, 460);
		touch(view, MotionEvent.ACTION_MOVE, 310, 140);
		// The first move, +300 in x and -320 in y, gives (180, 1120), the largest y allowed (1600
		// - 470 - 10). The further 40 px up would pass that limit, so y stays at 1120.
		touch(view, MotionEvent.ACTION_MOVE, 310, 100);
		touch(view, MotionEvent.ACTION_UP, 310, 100);
		assertScroll(container, 180, 1600 - 470 - 10);
		touch(view, MotionEvent.ACTION_DOWN, 10, 300);
		touch(view, MotionEvent.ACTION_MOVE, 200, 300);
		touch(view, MotionEvent.ACTION_UP, 200, 300);
		// A 190 px move to the right would take x to -10, so x stays at 180 instead of stopping at
		// 0.
		assertScroll(container, 180, 1120);
		// A drag is not a tap, so no page opens.
		assertNull(shadowOf(view).getNextStartedActivity());
	}

	@Test
	public void tapOnAPointOpensItsPage() {
		ManualMapView view = Robolectric.setupActivity(ManualMapView.class);
		touch(view, MotionEvent.ACTION_DOWN, 140, 200);
		touch(view, MotionEvent.ACTION_UP, 140, 200);
		Intent intent = shadowOf(view).getNextStartedActivity();
		assertEquals(BrowserView.class.getName(), intent.getComponent().getClassName());
		assertEquals("The square", intent.getStringExtra(BrowserView.EXTRA_TITLE));
		assertEquals("point1_en.html", intent.getStringExtra(BrowserView.EXTRA_LINK));

		// The same tap 21 px further left misses, so the point's hit box starts between these two
		// x values.
		touch(view, MotionEvent.ACTION_DOWN, 119, 200);
		touch(view, MotionEvent.ACTION_UP, 119, 200);
		assertNull(shadowOf(view).getNextStartedActivity());
	}

	@Test
	public void cacheKeepsTheFirstBitmapOfAKey() {
		ManualMapView view = Robolectric.setupActivity(ManualMapView.class);
		Bitmap first = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		view.addBitmapToMemoryCache("map", first);
		// A second bitmap under the same key does not replace the first.
		view.addBitmapToMemoryCache("map", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertSame(first, view.getBitmapFromMemCache("map"));
		// A key that was never added yields null.
		assertNull(view.getBitmapFromMemCache("other"));
	}

	private static void assertScroll(View container, int x, int y) {
		assertEquals(x, container.getScrollX());
		assertEquals(y, container.getScrollY());
	}

	private static void touch(ManualMapView view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Once recycled, the event may be reused, so the view must not keep a reference to it.
		event.recycle();
	}

}
