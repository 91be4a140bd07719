package com.norridor.pvpg.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Status bar heights are fixed pixel values for each density bucket.
 */
public class StatusBar {
	
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	
	
	/**
	 * Restituisce l'altezza della barra di stato in pixel in base alla densità del display.
	 * @param context il contesto cui riferirsi. 
	 * @return l'altezza della barra di stato in pixel; per densità sconosciute quella a densità media.
	 */
	public static int getHeight(Context context) {
		// Densities other than low, medium and high, such as extra-high, keep this medium default
		// of 25.
		int statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		windowManager.getDefaultDisplay().getMetrics(metrics);		
        switch (metrics.densityDpi) {
        case DisplayMetrics.DENSITY_HIGH:
            statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT; break;
        case DisplayMetrics.DENSITY_MEDIUM:
        	statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT; break;
        case DisplayMetrics.DENSITY_LOW:
        	statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT; break;
        }
        return statusBarHeight;
	}

}
