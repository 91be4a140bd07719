/*
 * Reads a whole asset file into a String, one byte at a time, and closes the stream even when
 * reading fails.
 */
package com.norridor.pvpg.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class StringUtil {
	
	public static String readFromAssets(AssetManager assetManager, String fileName) throws IOException {
		InputStream is = assetManager.open(fileName);
		try {
			StringBuilder builder = new StringBuilder();
			int c;
			while ((c = is.read()) != -1) {
				// Each byte becomes one char of the same value (0 to 255); no charset decoding is
				// applied.
				builder.append((char) c);
			}
			return builder.toString();
		} finally {
			is.close();
		}
	}

}
