/*
 * Builds the start screen from two JSON assets: main.json gives the place and app name for the
 * title, and menu.json gives one entry per menu button. Text is picked by adding the language from
 * Configuration to each key, so every entry needs a key for that language. onCreate hides the
 * scroll bars and fills the title before the menu. A read or parse failure is only logged. Each
 * button opens its linked page in BrowserView, and two public handlers open the map screens.
 */
package com.norridor.pvpg.menu;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norridor.pvpg.R;
import com.norridor.pvpg.base.BaseView;
import com.norridor.pvpg.map.AutoMapView;
import com.norridor.pvpg.map.ManualMapView;
import com.norridor.pvpg.util.Configuration;
import com.norridor.pvpg.util.StringUtil;
import com.norridor.pvpg.web.BrowserView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuView extends BaseView {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
		ScrollView scrollView = getMenuScrollView();
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(false);
		
		// Both readers share one try: if the title fails, the menu is never built, and if the menu
		// fails partway, the buttons already added stay on screen.
		try {
			readTitle();
			loadMenu(getMenuLinearLayout());
		} catch (IOException ioe) {
			Log.d("MenuView", "Errore di lettura menu", ioe);
		} catch (JSONException e) {
			Log.d("MenuView", "Errore di lettura menu", e);
		}

	}
	
	/**
	 * The single View parameter gives the signature Android expects of click handlers named in a
	 * layout; openManualMap follows the same form.
	 */
	public void openAutoMap(View v) {
		startActivity(new Intent(this, AutoMapView.class));
	}
	
	public void openManualMap(View v) {
		startActivity(new Intent(this, ManualMapView.class));
	}
	
	// Gestione elementi grafici

	private ScrollView getMenuScrollView() {
		return findViewById(R.id.menuScrollView);
	}
	
	private TextView getTitlePlaceTextView() {
		return findViewById(R.id.titlePlaceTextView);
	}
	
	private TextView getTitleNameTextView() {
		return findViewById(R.id.titleNameTextView);
	}
	
	private LinearLayout getMenuLinearLayout() {
		return findViewById(R.id.menuLinearLayout);
	}
	
	// Gestione parametri
	
	private void readTitle() throws IOException, JSONException {
		String menuJsonString = StringUtil.readFromAssets(this.getAssets(), "main.json");
		JSONObject jsonObject = new JSONObject(menuJsonString);
		String language = Configuration.getInstance().getLanguage();
		String location = jsonObject.getString("location_" + language);
		String appName = jsonObject.getString("appname_" + language);
		Log.d("MenuView", "location: " + location);
		Log.d("MenuView", "appname: " + appName);
		getTitlePlaceTextView().setText(location);
		getTitleNameTextView().setText(appName);
	}
	
	private void loadMenu(LinearLayout menuLayout) throws IOException, JSONException {
		String menuJsonString = StringUtil.readFromAssets(this.getAssets(), "menu.json");
		JSONArray jsonArray = new JSONArray(menuJsonString);
		int countEntries = jsonArray.length();
		Menu menu = new Menu();
		final String language = Configuration.getInstance().getLanguage();
		// Takes the word between "button_" and ".png" from each entry's urlimg, so
		// "button_info.png" selects drawable "icon_info"; matches() needs the whole string, so
		// "img/button_info.png" does not match.
		Pattern patternImgLabel = Pattern.compile("button\\_([a-z]+)\\.png");
		for (int i = 0; i < countEntries; i++) {
			final JSONObject jObject = jsonArray.getJSONObject(i);
			DecimalFormat decimalFormat = new DecimalFormat("00");
			// Backgrounds alternate by position: entry 0 gives 1, formatted "01"; entry 1 gives
			// "02"; entry 2 goes back to "01". These select button_menu_01 or button_menu_02.
			int index = (i % 2) + 1;
			String stringLabel = decimalFormat.format(index);
			Matcher matcherImgLabel = patternImgLabel.matcher(jObject.getString("urlimg"));
			String resourceNameImg = "";
			if (matcherImgLabel.matches()) {
				resourceNameImg = "icon_" + matcherImgLabel.group(1);
			}
			// getIdentifier returns 0 when no drawable has the name, and 0 in the left slot below
			// means the button shows no icon.
			int idResourceImg = getResources().getIdentifier(resourceNameImg, "drawable", getPackageName());
			int idResourceButtonStr = getResources().getIdentifier("button_menu_" + stringLabel, "drawable", getPackageName());
			Button button = new Button(this);
			button.setText(jObject.getString("label_" + language));
			button.setCompoundDrawablesWithIntrinsicBounds(idResourceImg, 0, 0, 0);
			button.setBackgroundResource(idResourceButtonStr);
			button.setTextSize(22);
			button.setTypeface(null, Typeface.BOLD);
			button.setTextColor(getResources().getColor(R.color.menu));
			button.setSingleLine(true);
			button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			// jObject and language are final so the listener can capture them. Label and link are
			// read again on each click, and a missing link key is only logged, so nothing opens.
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						String label = jObject.getString("label_" + language);
						String link = jObject.getString("link_" + language);
						openWebPage(label, link);
					} catch (JSONException je) {
						Log.d("MenuView", "Eccezione nella lettura dei parametri per il click.", je);
					}
				}
			});
			menuLayout.addView(button);
		}
	}
	
	/**
	 * No mode is passed, so the opened page does not follow the location.
	 */
	private void openWebPage(String title, String link) {
		Intent browserIntent = new Intent(this, BrowserView.class);
		browserIntent.putExtra(BrowserView.EXTRA_TITLE, title);
		browserIntent.putExtra(BrowserView.EXTRA_LINK, link);
		startActivity(browserIntent);
	}

}
