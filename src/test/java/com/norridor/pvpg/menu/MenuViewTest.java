/*
 * Starts MenuView as an activity and checks the title, the buttons built from the menu entries in
 * English and Italian, and that a button opens its page in BrowserView.
 */
package com.norridor.pvpg.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norridor.pvpg.R;
import com.norridor.pvpg.web.BrowserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J1 and J2: the menu, started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuViewTest {

	@Test
	public void showsTitleAndOneButtonPerEntryInEnglish() {
		MenuView menuView = Robolectric.setupActivity(MenuView.class);
		assertTitle(menuView, "Sample Village", "Village guide");
		LinearLayout menu = menuView.findViewById(R.id.menuLinearLayout);
		// The menu has three entries, so it has three buttons.
		assertEquals(3, menu.getChildCount());
		// The backgrounds alternate from one button to the next: 01, 02, 01.
		int[] backgrounds = {R.drawable.button_menu_01, R.drawable.button_menu_02, R.drawable.button_menu_01};
		String[] labels = {"Information", "History", "Contacts"};
		for (int i = 0; i < labels.length; i++) {
			Button button = (Button) menu.getChildAt(i);
			assertEquals(labels[i], button.getText().toString());
			// Index 0 of getCompoundDrawables is the left drawable, which each button must have.
			assertNotNull(button.getCompoundDrawables()[0]);
			// getCreatedFromResId tells which drawable resource the background was built from.
			assertEquals(backgrounds[i], shadowOf(button.getBackground()).getCreatedFromResId());
			assertEquals(menuView.getResources().getColor(R.color.menu), button.getCurrentTextColor());
		}
	}

	@Test
	@Config(qualifiers = "it")
	public void showsTitleAndLabelsInItalian() {
		MenuView menuView = Robolectric.setupActivity(MenuView.class);
		assertTitle(menuView, "Borgo di Esempio", "Guida del borgo");
		LinearLayout menu = menuView.findViewById(R.id.menuLinearLayout);
		assertEquals("Storia", ((Button) menu.getChildAt(1)).getText().toString());
	}

	@Test
	public void menuButtonOpensItsPage() {
		MenuView menuView = Robolectric.setupActivity(MenuView.class);
		LinearLayout menu = menuView.findViewById(R.id.menuLinearLayout);
		// The third button is Contacts, whose link is contact_en.html.
		menu.getChildAt(2).performClick();
		Intent intent = shadowOf(menuView).getNextStartedActivity();
		assertEquals(BrowserView.class.getName(), intent.getComponent().getClassName());
		assertEquals("Contacts", intent.getStringExtra(BrowserView.EXTRA_TITLE));
		assertEquals("contact_en.html", intent.getStringExtra(BrowserView.EXTRA_LINK));
	}

	/**
	 * Checks the two title views, the place and the name.
	 */
	private static void assertTitle(MenuView menuView, String place, String name) {
		assertEquals(place, ((TextView) menuView.findViewById(R.id.titlePlaceTextView)).getText().toString());
		assertEquals(name, ((TextView) menuView.findViewById(R.id.titleNameTextView)).getText().toString());
	}

}
