/*
 * Shows a map image that the user drags with a finger, and opens the page of a map point when a
 * touch lands near one. onCreate scrolls the container to a fixed corner and records it in
 * angoloX/angoloY. onTouchEvent then keeps that corner in step with each drag, so touches can be
 * turned into image coordinates and matched against MapMenu's points. A kilobyte-sized bitmap
 * cache is also set up and exposed through two methods.
 */
package com.norridor.pvpg.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norridor.pvpg.R;
import com.norridor.pvpg.web.BrowserView;

public class ManualMapView extends Activity {

	/**
	 * Scroll offset applied at start-up, and the first value of the corner kept in
	 * angoloX/angoloY.
	 */
	private static final int INITIAL_POSITION_X = 380;
	private static final int INITIAL_POSITION_Y = 700;

	private Drawable manualMapDrawable;
	private ImageView manualMapImageView;
	private LinearLayout container;
	private MapMenu mapMenu;
	private LruCache<String, Bitmap> mMemoryCache;

	private int startX, startY;
	private int currentX, currentY;
	/**
	 * Image coordinates of the screen's upper-left corner after the last finished drag, used to
	 * turn a touch into a map position.
	 */
	private int angoloX, angoloY;
	private int dimX, dimY;
	private int imageWidth, imageHeight;

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Init
		setContentView(R.layout.manualmap);	

		Display display = getWindowManager().getDefaultDisplay();
		dimX = display.getWidth();
		dimY = display.getHeight();
		Log.d("ManualMapView", "dimX: " + dimX);
		Log.d("ManualMapView", "dimY: " + dimY);
		container = findViewById(R.id.containerLinearLayout);

		manualMapImageView = getManualMapImageView();
		manualMapDrawable = manualMapImageView.getDrawable();

		int intrinsicWidth = manualMapDrawable.getIntrinsicWidth();
		int intrinsicHeight = manualMapDrawable.getIntrinsicHeight();
		this.imageWidth = intrinsicWidth;
		this.imageHeight = intrinsicHeight;
		
		Log.d("ManualMapView", "intrinsicHeight: " + intrinsicHeight);
		Log.d("ManualMapView", "intrinsicWidth: " + intrinsicWidth);
		Log.d("ManualMapView", "imageWidth: " + imageWidth);
		Log.d("ManualMapView", "imageHeight: " + imageHeight);

		container.scrollTo(INITIAL_POSITION_X, INITIAL_POSITION_Y);
		angoloX = INITIAL_POSITION_X;
		angoloY = INITIAL_POSITION_Y;
		Log.d("ManualMapView", "this.angoloX: " + angoloX);
		Log.d("ManualMapView", "this.angoloY: " + angoloY);	

		mapMenu = new MapMenu(getAssets());

		// An eighth of the memory the process may use, counted in kilobytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Size in kilobytes, the same unit as cacheSize, so the cache limit and the entry
				// sizes compare directly.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Makes the map drawable fully opaque again each time the screen comes back.
		manualMapDrawable.setAlpha(255);
	}

	public boolean onTouchEvent(MotionEvent event){

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d("ManualMapView ACTION_DOWN", "statusBarHeight: " + getStatusBarHeight());
			// The start point fixes the drag origin; the current point tracks how far the view has
			// actually scrolled.
			startX = currentX = (int) event.getRawX();
			startY = currentY = (int) event.getRawY();
			Log.d("ManualMapView ACTION_DOWN", "startX: " + startX);
			Log.d("ManualMapView ACTION_DOWN", "startY: " + startY);

			// A touch that begins near a map point opens its page right away, before any drag.
			MapPoint mapPoint = getMapPoint(startX, startY);
			if (mapPoint != null) {
				Intent intent = new Intent(ManualMapView.this, BrowserView.class);
				intent.putExtra(BrowserView.EXTRA_TITLE, mapPoint.getLabel());
				intent.putExtra(BrowserView.EXTRA_LINK, mapPoint.getLink());
				startActivity(intent);
			}

			break;

		case MotionEvent.ACTION_UP:
			// Only the accepted part of the drag is added, because currentX/currentY stop moving
			// while a drag is blocked. For example, with angoloX 380, a press at 500 and moves
			// accepted down to 450, angoloX becomes 430.
			int deltaX = (startX - currentX);
			int deltaY = (startY - currentY);
			angoloX += deltaX;
			angoloY += deltaY;
			Log.d("ManualMapView ACTION_UP", "this.angoloX: " + angoloX);
			Log.d("ManualMapView ACTION_UP", "this.angoloY: " + angoloY);
			break;

		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			Log.d("MotionEvent.ACTION_MOVE", "x: " + x);
			Log.d("MotionEvent.ACTION_MOVE", "y: " + y);
			int distanceX = (startX - x);
			int distanceY = (startY - y);
			// Corner the view would have if this drag were applied; it must stay between 0 and
			// image size minus screen size.
			int marginLeft = angoloX + distanceX;
			int marginTop = angoloY + distanceY;
			Log.d("MotionEvent.ACTION_MOVE", "marginLeft: " + marginLeft);
			Log.d("MotionEvent.ACTION_MOVE", "marginTop: " + marginTop);
			int scrollX = 0;
			int scrollY = 0;
			if (marginLeft >= 0 && marginLeft <= imageWidth-dimX) {
				// Scrolls by the step since the last accepted position, not by the whole drag. For
				// example, moving from 500 to 450 scrolls by 50.
				scrollX = (currentX - x);
				currentX = x;
			}
			if (marginTop >= 0 && marginTop <= imageHeight-dimY) {

				scrollY = (currentY - y);
				currentY = y;
			}
			// An axis that would leave the image gets 0, so it stays still while the other axis
			// can still move.
			container.scrollBy(scrollX, scrollY);
			break;
		}
		return true;
	}   

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry for the key is kept and the new bitmap is ignored.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Click on the button "Auto map"
	 */
	public void openAutoMap(View view) {
		startActivity(new Intent(this, AutoMapView.class));
	}

	private MapPoint getMapPoint(int x, int y){
		// The raw screen touch plus the stored corner gives image coordinates. The top of the
		// visible frame is taken off y so that the area above the layout is not counted.
		int absX = angoloX + x;
		int absY = angoloY + y - getStatusBarHeight();
		Log.d("ManualMapView getMapPoint", "absX: " + absX);
		Log.d("ManualMapView getMapPoint", "absY: " + absY);
		MapPoint mapPoint = mapMenu.getMapPoint(absX, absY);
		Log.d("ManualMapView getMapPoint", "mapPoint: " + mapPoint);
		return mapPoint;
	}

	private ImageView getManualMapImageView() {
		return findViewById(R.id.manualMapImageView);
	}

	private int getStatusBarHeight() { 
		Rect rectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		// The top of the visible display frame, which getMapPoint takes off the touch's y.
		return rectangle.top;
	}

}
