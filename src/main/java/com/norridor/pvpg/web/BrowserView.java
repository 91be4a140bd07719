/*
 * Shows a bundled HTML page from the website asset folder and, when that page belongs to a map
 * point, an audio player for the point's recording. The title and link come from the launching
 * intent. MapMenu resolves a link or file name to a point and its audio file, and initPlayer
 * builds a new MediaPlayer each time a page resolves to a point. The playing flag keeps the
 * play/pause icon, the player and the screen wake lock in step. In auto mode a GPS listener closes
 * the page with RESULT_OK once the position no longer maps to the shown point; back closes it with
 * RESULT_CANCELED.
 */
package com.norridor.pvpg.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norridor.pvpg.R;
import com.norridor.pvpg.base.BaseView;
import com.norridor.pvpg.map.AutoMapView;
import com.norridor.pvpg.map.ManualMapView;
import com.norridor.pvpg.map.MapMenu;
import com.norridor.pvpg.map.MapPoint;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserView extends BaseView {	
	
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_LINK = "link";
	/**
	 * Index of the shown map point; onCreate reads it with -1 as the default when the extra is
	 * absent.
	 */
	public static final String EXTRA_INDEX = "index";
	
	public static final String EXTRA_ACTION = "action";
	public static final String ACTION_PLAYER = "player";
	
	/**
	 * In this class only MODE_AUTO changes behaviour: it turns on the GPS check in onResume. Any
	 * other value, or none, keeps the page open whatever the position.
	 */
	public static final String EXTRA_MODE = "mode";
	public static final String MODE_AUTO = "auto";
	public static final String MODE_MANUAL = "man";
	
	public static final String EXTRA_AUDIO = "audio";

	
	/**
	 * Left and right gain given to each new player, on MediaPlayer's 0 to 1 scale.
	 */
	private static final float VOLUME = 0.85f;
	
	private MediaPlayer mediaPlayer = null;
	/**
	 * True between managePlay and managePause. onPause, managePlayPause and initPlayer branch on
	 * it, and it tells whether the wake lock is held.
	 */
	private boolean playing = false;
	private LocationListener mlocListener = null;
	private MapMenu mapMenu = null;
	private WebView webView = null;
	private int currentMapPointIndexShown = -1;
	private WakeLock wakeLock = null;
	/**
	 * Static, so the audio help dialog appears only on the first point page opened in the app
	 * process, across all BrowserView instances.
	 */
	private static boolean showInstructions = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Log.d("BrowserView", "onCreate()");
		setContentView(R.layout.browserwithplayer);
		
		mapMenu = new MapMenu(getAssets());
		Intent intent = getIntent();
		currentMapPointIndexShown = intent.getIntExtra(EXTRA_INDEX, -1);
		String title = intent.getStringExtra(EXTRA_TITLE);
		String link = intent.getStringExtra(EXTRA_LINK);
		Log.d("BrowserView", "this.currentMapPointIndexShown: " + currentMapPointIndexShown);
		Log.d("BrowserView", "title: " + title);
		Log.d("BrowserView", "link: " + link);
		
		// Only a link that MapMenu resolves to a point makes the player buttons visible. Other
		// pages leave them as the layout sets them.
		MapPoint mapPoint = mapMenu.getMapPoint(link);
		if (mapPoint != null) {
			Log.d("BrowserView", "mapPoint: " + mapPoint);
			getPlayerButtonsLinearLayout().setVisibility(View.VISIBLE);
			initPlayer(mapPoint.getAudioFile());
			if (showInstructions) {
				showInstructions = false;
				showHelpDialog(this);
			}
		}

		this.setTitle(title);
		
		webView = findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportZoom(false);
        settings.setBlockNetworkImage(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        webView.setBackgroundColor(Color.BLACK);
        webView.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient());
        
        // Decides for each navigation. Mail, web and phone links go to other apps and return true,
        // so the WebView stays on its page. Anything else returns false and loads in place.
        webView.setWebViewClient(new WebViewClient() {
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		Log.d("BrowserView", "URL: " + url);
        		if (url.startsWith("mailto:")) {
        			MailTo mt = MailTo.parse(url);
        			// MailTo gives the recipient, the subject is fixed, and the message/rfc822
        			// type marks the content as an email.
        			Intent i = new Intent(Intent.ACTION_SEND);
        			i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
        			i.putExtra(Intent.EXTRA_SUBJECT, "Presepe Vivente Pezze di Greco: Android app");
        			i.setType("message/rfc822");
        			startActivity(i);
        			return true;
        		} if (url.startsWith("http:") || url.startsWith("https:")) {
        			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        			return true;
        		} else if (url.startsWith("tel:")) {
        			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        			startActivity(intent);
        			return true;
        		} else {
        			
        			Pattern pattern = Pattern.compile(".*[\\\\\\/](.+)");
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.matches()) {
                        String fileName = matcher.group(1);
                        Log.d("BrowserView", "filename: " + fileName);
                        MapPoint mapPoint = mapMenu.getMapPoint(fileName);
                        // TODO: gestire anche nel caso mapPoint == null spegnendo i bottoni (getPlayerButtonsLinearLayout());
                        if (mapPoint != null) {
                            Log.d("BrowserView", "mapPoint: " + mapPoint);
                            getPlayerButtonsLinearLayout().setVisibility(View.VISIBLE);
                            initPlayer(mapPoint.getAudioFile());
                            if (showInstructions) {
                				showInstructions = false;
                				showHelpDialog(BrowserView.this);
                			}
                        }
        			}
        		}
        		return false;
        	}
        });
        Log.d("BrowserView", "Carica il file.");
        // Loading starts after the client is set, so links clicked inside the page go through the
        // rules above.
        webView.loadUrl("file:///android_asset/website/" + link);
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // initPlayer runs earlier in onCreate, before this lock exists. That works because playing
        // is still false there, so managePause, which releases the lock, is not reached.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "BrowserView");
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d("BrowserView", "onResume()");
		if (BrowserView.MODE_AUTO.equals(getIntent().getStringExtra(BrowserView.EXTRA_MODE))) {
			// A new listener is made on each resume, and onPause removes it, so position updates
			// arrive only while the page is in the foreground.
			mlocListener = new BrowserLocationListener();
			registerBrowserLocationListener();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pausing when the screen is left also releases the wake lock. The player is kept until
		// onDestroy, so play can continue from the same point.
		if (playing) {
			managePause();
		}
		unregisterBrowserLocationListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause has already paused playback, so the player is only released here.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_CANCELED lets the caller tell a back press from the RESULT_OK close that follows
		// moving away.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void openAutoMap(View v) {
		startActivity(new Intent(this, AutoMapView.class));
	}
	
	public void openManualMap(View v) {
		startActivity(new Intent(this, ManualMapView.class));
	}

	public void manageRewind(View v) {
		if (mediaPlayer == null) {
			notifyMediaPlayerUnavailable();
		} else {
			// Seeks to the start without changing play state: a playing recording restarts, and a
			// paused one waits at 0.
			mediaPlayer.seekTo(0);
		}
	}
	
	public void managePlayPause(View v) {
		if (mediaPlayer == null) {
			notifyMediaPlayerUnavailable();
		} else if (playing) {
			managePause();
		} else {
			managePlay();
		}
	}
	
	/**
	 * Every caller except the completion callback checks playing first, so each release pairs with
	 * the acquire in managePlay.
	 */
	private void managePause() {
		ImageButton buttonPlayPause = getButtonPlayPause();
		mediaPlayer.pause();
		buttonPlayPause.setImageResource(R.drawable.button_play);
		playing = false;
		wakeLock.release();
	}
	
	private void managePlay() {
		ImageButton buttonPlayPause = getButtonPlayPause();
		mediaPlayer.start();
		buttonPlayPause.setImageResource(R.drawable.button_pause);
		playing = true;
		wakeLock.acquire();
	}
	
	private void initPlayer(String audioFileName) {
		// The hardware volume keys then adjust the music stream, the same stream the player uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// A link to another point replaces the player: the old one is paused and released first.
		if (playing) {
			managePause();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	    mediaPlayer = new MediaPlayer();

	    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

	        @Override
	        public void onCompletion(MediaPlayer mp) {
	        	// Rewinds at the end so the next start plays from the beginning, and turns the
	        	// player back to paused, which also releases the wake lock.
	        	mp.seekTo(0);
	        	managePause();
	        }
	    });
	    AssetManager assetManager = this.getAssets();
	    AssetFileDescriptor assetFileDescriptor;
		try {
			// The audio is read from the package assets through a descriptor with start offset and
			// length, so only that file's bytes are passed to the player.
			assetFileDescriptor = assetManager.openFd("website/" + audioFileName);
			mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
			assetFileDescriptor.close();
			mediaPlayer.setVolume(VOLUME, VOLUME);
			// prepare() is synchronous, so the player is ready to start when initPlayer returns.
			mediaPlayer.prepare();
		} catch (IOException e) {
			Log.d("BrowserView", "Eccezione nella preparazione del file.", e);
			// On failure the player becomes null, and the rewind and play/pause handlers answer
			// that with the audio-unavailable toast.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
    private ImageButton getButtonPlayPause() {
    	return findViewById(R.id.button_play_pause);
    }
    
	private LinearLayout getPlayerButtonsLinearLayout() {
		return findViewById(R.id.playerButtonsLinearLayout);
	}
	
	// TODO: impostare in maniera opportuna toast se presente
	private void notifyMediaPlayerUnavailable() {
		Toast.makeText(this, getString(R.string.audio_not_available), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Closes with RESULT_OK when the fix maps to no point or to a different one. For example, with
	 * index 3 shown, a fix that MapMenu assigns to point 4 finishes the page.
	 */
	private void checkStillAround(double longitude, double latitude) {
		MapPoint mapPoint = mapMenu.getMapPoint(longitude, latitude);
		if (mapPoint == null || currentMapPointIndexShown != mapPoint.getIndex()) {
			Log.d("BrowserView", "Chiusura descrizione punto " + currentMapPointIndexShown);
			setResult(RESULT_OK);
			finish();
		}
	}

	private void registerBrowserLocationListener() {
		Log.d("BrowserView", "Registrazione location listener.");
		LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Zero minimum time and distance ask for every GPS fix, so each fix runs checkStillAround.
		mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, mlocListener);
	}
	
	private void unregisterBrowserLocationListener() {
		if (mlocListener != null) {
			Log.d("BrowserView", "Deregistrazione location listener.");
			LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mlocManager.removeUpdates(mlocListener);
		}
	}

	private void showHelpDialog(Context context) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    builder.setTitle(R.string.audio_instr_title);
	    builder.setMessage(R.string.audio_instr_message);

	    // The empty handler means pressing OK just dismisses the dialog.
	    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        }
	    });

	    AlertDialog alert = builder.create();
	    alert.show();
	}

	/**
	 * Only position changes matter here; the provider and status callbacks do nothing.
	 */
	public class BrowserLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
	        double longitude = location.getLongitude();
	        double latitude = location.getLatitude();
	        checkStillAround(longitude, latitude);
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

	}
}
