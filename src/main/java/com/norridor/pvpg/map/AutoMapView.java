package com.norridor.pvpg.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norridor.pvpg.R;
import com.norridor.pvpg.base.BaseView;
import com.norridor.pvpg.web.BrowserView;

import java.text.DecimalFormat;

/**
 * Follows the user's GPS position on a fixed map image. It scrolls the map under the marker and
 * opens the audio player when a map point is reached.
 */
public class AutoMapView extends BaseView {

	/**
	 * Corners of the area the map image shows, in degrees. The upper-left corner has the smaller
	 * longitude and the larger latitude.
	 */
	private static final float GPS_LONGITUDE_UPPER_LEFT = 17.4268398284912109375f;
	private static final float GPS_LATITUDE_UPPER_LEFT = 40.818153381347656250f;
	private static final float GPS_LONGITUDE_LOWER_RIGHT = 17.432210f;
	private static final float GPS_LATITUDE_LOWER_RIGHT = 40.814130f;

	/**
	 * Map extent in units of 0.00001 degrees: about 537 across and about 402 down.
	 */
	private static final float DELTA_LONGITUDE = Math.abs(GPS_LONGITUDE_UPPER_LEFT - GPS_LONGITUDE_LOWER_RIGHT) * 100000;
	private static final float DELTA_LATITUDE = Math.abs(GPS_LATITUDE_UPPER_LEFT - GPS_LATITUDE_LOWER_RIGHT) * 100000;

	private static final DecimalFormat df = new DecimalFormat("######0.0################");

	private Drawable autoMapDrawable;
	private ImageView autoMapImageView;
	private LinearLayout container;
	private LocationManager mlocManager;
	private LocationListener mlocListener = new AutoMapLocationListener();
	private MapMenu mapMenu;

	private int dimScreenX;
	private int dimScreenY;
	/**
	 * Index of the map point whose player was last opened. -1 means none, so any point can trigger
	 * the player.
	 */
	private int mapPointShown = -1;
	private int imageWidth, imageHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init
		setContentView(R.layout.automap);
		Display display = getWindowManager().getDefaultDisplay();
		dimScreenX = display.getWidth();
		dimScreenY = display.getHeight();
		container = findViewById(R.id.containerLinearLayout);

		autoMapImageView = getAutoMapImageView();
		autoMapDrawable = autoMapImageView.getDrawable();

		// The drawable's intrinsic size is the pixel space that all positions are mapped into.
		this.imageWidth = autoMapDrawable.getIntrinsicWidth();
		this.imageHeight = autoMapDrawable.getIntrinsicHeight();

		mapMenu = new MapMenu(getAssets());

		mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE); 

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Updates arrive only while the activity is in front; onPause removes the same listener.
		registerAutoMapLocationListener();
		if (!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			this.showAlertMessageNoGPS();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterAutoMapLocationListener();
	}

	/**
	 * Click on the button "Manual map"
	 */
	public void openManualMap(View view) {
		startActivity(new Intent(this, ManualMapView.class));
	}

	private ImageView getAutoMapImageView() {
		return findViewById(R.id.autoMapImageView);
	}

	private RelativeLayout getOutOfMapRelativeLayout() {
		return findViewById(R.id.outOfMapRelativeLayout);
	}

	private ImageView getPersonImageView() {
		return findViewById(R.id.personImageView);
	}

	/**
	 * Get GPS position and register listener
	 */
	private void registerAutoMapLocationListener() {

		// Zero time and zero distance mean every GPS fix is delivered.
		long minTime = 0;
		float minDistance = 0;

		// Acquire a reference to the system Location Manager
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Register the listener with the Location Manager to receive location updates
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, mlocListener);
	}

	private void unregisterAutoMapLocationListener() {
		// Acquire a reference to the system Location Manager
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Unregister the listener
		locationManager.removeUpdates(mlocListener);
	}

	/**
	 * Message that notifies that GPS is not available
	 */
	private void showAlertMessageNoGPS() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_gps_enable_title)
		.setMessage(R.string.alert_gps_enable_message)
		.setNeutralButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int arg1) {
				launchGPSOptions();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Backing out of the dialog closes the activity rather than leaving a map with no
				// position.
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void launchGPSOptions() {
		Intent callingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(callingIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 0: // GPS not enabled
			if (resultCode == Activity.RESULT_CANCELED) {
				String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				if(provider != null){
					// GPS enabled
					Log.d("AutoMapView", "Location providers: " + provider);
				} else {
					finish();
				}
			}            
			break;
		case 1: // Audio player view not visible anymore
			if (resultCode == Activity.RESULT_OK){             
				// Clearing it lets the same point open the player again after the user returns.
				mapPointShown = -1;
			}
		}
	}

	/**
	 * For each GPS coordinate I calculate the cartesian coordinates starting from a Pixel 
	 * Scaling (real geographic area / map size) 
	 * 
	 * @param coordinateX longitude
	 * @param coordinateY latitude
	 * @return the position on the map image
	 */
	private CartesianCoordinates calculateCartesianCoordinates(double coordinateX, double coordinateY) {
		// Offset east and south of the upper-left corner in 0.00001-degree units, then scaled to
		// pixels. Positions west or north of the corner give negative offsets, off the map.
		// Example: at the lower-right corner lon is about 536, and with an image 1074 wide x =
		// round(536 * 1074 / 537) = 1072.
		float lon = (float)((coordinateX - GPS_LONGITUDE_UPPER_LEFT) * 100000 - 1);      
		float lat = (float)((GPS_LATITUDE_UPPER_LEFT - coordinateY) * 100000 - 1);
		int x = Math.round(lon * imageWidth / DELTA_LONGITUDE);
		int y = Math.round(lat * imageHeight / DELTA_LATITUDE);
		return new CartesianCoordinates(x, y);
	}

	/**
	 * Starting from GPS coordinates it move the view to the calculated cartesian coordinates
	 * @return the calculated cartesian coordinates
	 */
	private CartesianCoordinates moveMapToPosition(double coordinateX, double coordinateY) {
		CartesianCoordinates cartesianCoordinates = calculateCartesianCoordinates(coordinateX, coordinateY);
		if(!isOutOfMap(cartesianCoordinates)) {
			// Places the position at the centre of the screen. Off-map positions leave the scroll
			// unchanged.
			container.scrollTo(cartesianCoordinates.getX() - dimScreenX / 2, cartesianCoordinates.getY() - dimScreenY / 2);
		}
		return cartesianCoordinates;
	}

	private boolean isOutOfMap(CartesianCoordinates cartesianCoordinates) {
		int x = cartesianCoordinates.getX();
		int y = cartesianCoordinates.getY();
		// Edges count as inside, so x may equal imageWidth.
		return (x < 0 || x > imageWidth || y < 0 || y > imageHeight);
	}

	/**
	 * User is outside the geographical area of the map
	 */
	private void notifyOutOfMap() {
		getPersonImageView().setVisibility(View.INVISIBLE);
		// The marker is hidden first, and the loop ends at alpha 75, leaving the map dimmed.
		for(int i = 255; i >= 75; i -= 2) {
			autoMapDrawable.setAlpha(i);
		}
		RelativeLayout outOfMapRelativeLayout = getOutOfMapRelativeLayout();
		if(outOfMapRelativeLayout.getVisibility() == View.INVISIBLE) {
			outOfMapRelativeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * User is inside the geographical area of the map
	 */
	private void notifyInMap() {
		// The loop ends at full alpha 255, undoing the dimming from notifyOutOfMap.
		for(int i = 75; i <= 255; i += 2) {
			autoMapDrawable.setAlpha(i);
		}
		RelativeLayout outOfMapRelativeLayout = getOutOfMapRelativeLayout();
		if(outOfMapRelativeLayout.getVisibility() == View.VISIBLE) {
			outOfMapRelativeLayout.setVisibility(View.INVISIBLE);
		}
		getPersonImageView().setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the associated audio for the map point affected by GPS coordinates 
	 * @param gpsCoordinateX longitude
	 * @param gpsCoordinateY latitude
	 */
	private void checkMapPointProximity(double gpsCoordinateX, double gpsCoordinateY) {
		MapPoint mapPoint = mapMenu.getMapPoint(gpsCoordinateX, gpsCoordinateY);
		if(mapPoint != null) {	
			// Opens the player only when a new point is entered, not on every fix while the user
			// stays near the same one.
			if(mapPointShown != mapPoint.getIndex()) {
				mapPointShown = mapPoint.getIndex();
				Intent intent = new Intent(this, BrowserView.class);
				intent.putExtra(BrowserView.EXTRA_MODE, BrowserView.MODE_AUTO);
				intent.putExtra(BrowserView.EXTRA_ACTION, BrowserView.ACTION_PLAYER);
				intent.putExtra(BrowserView.EXTRA_INDEX, mapPoint.getIndex());
				intent.putExtra(BrowserView.EXTRA_TITLE, mapPoint.getLabel());
				intent.putExtra(BrowserView.EXTRA_LINK, mapPoint.getLink());
				intent.putExtra(BrowserView.EXTRA_AUDIO, mapPoint.getAudioFile());
				// Request code 1 is matched in onActivityResult, which resets mapPointShown on
				// RESULT_OK.
				startActivityForResult(intent, 1);
			}
		} else {
			// The user is away from every point, so returning to the last one opens it again.
			mapPointShown = -1;
		}
	}

	public class AutoMapLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			double locationX = location.getLongitude();
			double locationY = location.getLatitude();
			// The map scrolls first, and points are checked only while the position lies on the
			// image.
			CartesianCoordinates cartesianCoordinates = moveMapToPosition(locationX, locationY);
			if(isOutOfMap(cartesianCoordinates)) {			
				notifyOutOfMap();
			} else {
				notifyInMap();
				checkMapPointProximity(locationX, locationY);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {
			Toast.makeText(AutoMapView.this, R.string.gps_enabled, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

}
