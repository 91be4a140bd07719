/*
 * Loads the map points from the innermenu.json asset once, at construction, into a list in file
 * order, picking the label, link and audio fields for the configured language. The activities then
 * query the list in three ways. Screen coordinates and a link each return the first match. GPS
 * coordinates return the last point that isCloseTo accepts.
 */
package com.norridor.pvpg.map;

import android.content.res.AssetManager;
import android.util.Log;

import com.norridor.pvpg.util.Configuration;
import com.norridor.pvpg.util.StringUtil;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapMenu {

	private Vector<MapPoint> mapPoints = new Vector<MapPoint>();
	
	public MapMenu(AssetManager assetManager) {		
		try {
			String jsonText = StringUtil.readFromAssets(assetManager, "innermenu.json");
			JSONArray jsonArray = new JSONArray(jsonText);
			int arrayLength = jsonArray.length();
			String language = Configuration.getInstance().getLanguage();
			for (int counter = 0; counter < arrayLength; counter++){
				JSONObject jsonObj = jsonArray.getJSONObject(counter);
				// Language-dependent keys are built from the configured language, so each entry
				// must carry a field for it or a JSONException stops the load.
				String label = jsonObj.getString("label_" + language);
				String sublabel = jsonObj.getString("sublabel");
				String link = jsonObj.getString("link_" + language);
				String audio = jsonObj.getString("audio_" + language);
				double x_gps = jsonObj.getDouble("gps_lon");
				double y_gps = jsonObj.getDouble("gps_lat");
				String manualLon = jsonObj.getString("manual_lon");
				String manualLat = jsonObj.getString("manual_lat");
				// Manual positions are strings such as "120px"; only the digits before "px" are
				// parsed.
				int x_cart = Integer.parseInt(manualLon.substring(0, manualLon.indexOf("px")));
				int y_cart = Integer.parseInt(manualLat.substring(0, manualLat.indexOf("px")));
				GPSCoordinates gpsCoordinates = new GPSCoordinates(x_gps, y_gps); 
				CartesianCoordinates cartesianCoordinates = new CartesianCoordinates(x_cart, y_cart);
				// Each point's index is its position in the JSON array, which AutoMapView compares
				// to tell whether a point is already shown.
				mapPoints.add(new MapPoint(counter, label, sublabel, link, audio, gpsCoordinates, cartesianCoordinates));
			}
		} catch (IOException ioex) {
			// After a failure the list keeps only the points read so far, or stays empty if the
			// asset could not be read.
			Log.d("MapMenu", "Eccezione!", ioex);
		} catch (JSONException jsonex) {
			// A JSON error also leaves only the points added before the bad entry.
			Log.d("MapMenu", "Eccezione!", jsonex);
		}
	}

	public MapPoint getMapPoint(int x, int y) {
		MapPoint point = null;
		int size = this.mapPoints.size();
		for (int counter = 0; counter < size; counter++){
			point = this.mapPoints.get(counter);
			if(point.isCloseTo(new CartesianCoordinates(x, y))) {
				return point;
			}
		}
		return null;
	}
	
	/**
	 * Every point is checked, so when several are close the last one in file order wins.
	 * calculateDistanceFrom is called on each point that matches.
	 */
	public MapPoint getMapPoint(double gpsX, double gpsY) {
		MapPoint resultMapPoint = null;
		int size = this.mapPoints.size();
		for (int counter = 0; counter < size; counter++){
			MapPoint point = this.mapPoints.get(counter);
			if(point.isCloseTo(new GPSCoordinates(gpsX, gpsY))) {
				point.calculateDistanceFrom(new GPSCoordinates(gpsX, gpsY));
				resultMapPoint = point;
			}
		}
		return resultMapPoint;
	}
	
	public MapPoint getMapPoint(String mapPointLink) {
		MapPoint point = null;
		int size = this.mapPoints.size();
		for (int counter = 0; counter < size; counter++){
			point = this.mapPoints.get(counter);
			// equals is called on the argument, so mapPointLink must not be null.
			if(mapPointLink.equals(point.getLink())) {
				return point;
			}
		}
		return null;
	}
	
}
