/*
 * Starts BrowserView with intents built as the app builds them. It checks the loaded page, how
 * links are handed to other apps, the audio player with its buttons and wake lock, and the auto
 * mode that closes the page when the GPS fix moves away. Before each test, setUp installs
 * Robolectric media hooks, so any player the activity creates gets a 1000 ms duration and is
 * captured in player. page and auto build the intents, and start runs the activity through setup,
 * which creates, starts and resumes it.
 */
package com.norridor.pvpg.web;

import static org.junit.Assert.assertArrayEquals;
import static com.norridor.pvpg.GpsFix.moveTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.norridor.pvpg.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * J4, J5 and J6: pages, the audio player and the auto mode, each started with the intent that the
 * app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserViewTest {

	/**
	 * Holds the last MediaPlayer created, set by the create listener in setUp.
	 */
	private MediaPlayer player;

	@Before
	public void setUp() {
		// Robolectric decodes no media: this stands in for the device's decoder.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Each new player replaces the field, so after a page change it refers to the newest
		// player.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
	}

	@Test
	public void showsPageAndHandsLinksOn() {
		BrowserView view = start(page("Contacts", "contact_en.html")).get();
		WebView webView = view.findViewById(R.id.webview);
		// The link is loaded from the website folder of the app's assets.
		assertEquals("file:///android_asset/website/contact_en.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals("Contacts", view.getTitle().toString());
		// A page without audio keeps the player buttons GONE.
		assertEquals(View.GONE, view.findViewById(R.id.playerButtonsLinearLayout).getVisibility());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Links for other apps return true, so the WebView does not load them, and start an
		// activity instead: mailto sends mail with the address and a subject, https views the
		// page, tel dials the number.
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@example.com"));
		Intent mail = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"info@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.hasExtra(Intent.EXTRA_SUBJECT));
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(view).getNextStartedActivity().getAction());
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+10000000000"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(view).getNextStartedActivity().getAction());

		// Asset links return false, so the WebView loads them itself. Opening a point's page shows
		// the player buttons, and neither link starts another activity.
		assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/website/history_en.html"));
		assertEquals(View.GONE, view.findViewById(R.id.playerButtonsLinearLayout).getVisibility());
		assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/website/point1_en.html"));
		assertEquals(View.VISIBLE, view.findViewById(R.id.playerButtonsLinearLayout).getVisibility());
		assertNull(shadowOf(view).getNextStartedActivity());
	}

	@Test
	public void playerPlaysPausesRewindsAndPausesWhenLeft() throws Exception {
		// showInstructions is static, so setting it through reflection makes this activity show
		// the audio instructions alert when it starts.
		Field showInstructions = BrowserView.class.getDeclaredField("showInstructions");
		showInstructions.setAccessible(true);
		showInstructions.set(null, true);
		ActivityController<BrowserView> controller = start(page("The square", "point1_en.html"));
		BrowserView view = controller.get();
		assertEquals(View.VISIBLE, view.findViewById(R.id.playerButtonsLinearLayout).getVisibility());
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(view.getString(R.string.audio_instr_title), shadowOf(help).getTitle().toString());

		ImageButton playPause = view.findViewById(R.id.button_play_pause);
		playPause.performClick();
		// Playing switches the button to the pause icon and holds a wake lock.
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.button_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		player.seekTo(500);
		// Rewind moves the player from 500 ms back to 0 ms.
		view.findViewById(R.id.button_rewind).performClick();
		assertEquals(0, player.getCurrentPosition());

		playPause.performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.button_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		playPause.performClick();
		// Pausing the activity while audio plays pauses the player, releases the wake lock and
		// resets the icon to play.
		controller.pause();
		assertFalse(player.isPlaying());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(R.drawable.button_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());

		controller.resume();
		playPause.performClick();
		// The media lasts 1000 ms, so after 2 s playback has completed, and completion also
		// releases the lock and resets the icon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(R.drawable.button_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		controller.pause().destroy();
		// Destroying the activity releases the player, leaving it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		start(page("The bakery", "point2_en.html"));
		// Only the earlier instructions alert is counted, so opening a second point page shows no
		// further dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void audioThatCannotBeOpenedShowsNotice() {
		// Every file descriptor is mapped to the data source "broken", which throws IOException,
		// so no player can open the audio.
		DataSource.setFileDescriptorTransform((fd, offset) -> "broken");
		ShadowMediaPlayer.addException(DataSource.toDataSource("broken"), new IOException("no decoder"));
		BrowserView view = start(page("The square", "point1_en.html")).get();
		view.findViewById(R.id.button_play_pause).performClick();
		assertEquals(view.getString(R.string.audio_not_available), ShadowToast.getTextOfLatestToast());
		// Clearing the toasts makes the next assertion see the toast from rewind, not the one from
		// play.
		ShadowToast.reset();
		view.findViewById(R.id.button_rewind).performClick();
		assertEquals(view.getString(R.string.audio_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linkToAnotherPointStopsTheOldPlayer() {
		ActivityController<BrowserView> controller = start(page("The square", "point1_en.html"));
		BrowserView view = controller.get();
		view.findViewById(R.id.button_play_pause).performClick();
		MediaPlayer first = player;
		// From here new players fail to open, which shows that the old player is released even
		// when the new page's audio cannot start.
		DataSource.setFileDescriptorTransform((fd, offset) -> "broken");
		ShadowMediaPlayer.addException(DataSource.toDataSource("broken"), new IOException("no decoder"));
		WebView webView = view.findViewById(R.id.webview);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/website/point2_en.html");
		// Following a link to another point's page releases the first player and its wake lock.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
	}

	@Test
	public void autoModeClosesWhenThePositionLeavesThePoint() {
		BrowserView staying = start(auto()).get();
		// A fix 0.00001 degrees from the point keeps the page open.
		moveTo(staying, 17.42801, 40.81700);
		assertFalse(staying.isFinishing());
		// Moving well away finishes the page with RESULT_OK, the result that AutoMapView takes as
		// the end of a visit.
		moveTo(staying, 17.43000, 40.81600);
		assertTrue(staying.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(staying).getResultCode());

		BrowserView nextPoint = start(auto()).get();
		// A fix 0.00012 degrees east also finishes the page with RESULT_OK.
		moveTo(nextPoint, 17.42812, 40.81700);
		assertTrue(nextPoint.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(nextPoint).getResultCode());

		BrowserView backed = start(auto()).get();
		// Pressing back instead finishes the page with RESULT_CANCELED.
		backed.onBackPressed();
		assertTrue(backed.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).getResultCode());
	}

	/** The intent that MenuView and ManualMapView send. */
	private static Intent page(String title, String link) {
		// The extras use the plain string keys title and link.
		return new Intent().putExtra("title", title).putExtra("link", link);
	}

	/** The intent that AutoMapView sends for the first map point. */
	private static Intent auto() {
		// Adds mode auto, action player, index 0 and the audio file, the extras that
		// AutoMapViewTest expects.
		return page("The square", "point1_en.html").putExtra("mode", "auto").putExtra("action", "player")
				.putExtra("index", 0).putExtra("audio", "point1.ogg");
	}

	private static ActivityController<BrowserView> start(Intent intent) {
		// setup creates, starts, resumes and shows the activity. The controller is returned so
		// that a test can pause or destroy the activity later.
		return Robolectric.buildActivity(BrowserView.class, intent).setup();
	}

}
