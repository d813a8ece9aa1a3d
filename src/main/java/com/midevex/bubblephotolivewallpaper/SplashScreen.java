/*
 * Splash screen that opens the three shared-preference files, which other screens use through
 * static fields, records the screen size and then moves on to MainActivity. With a connection, it
 * loads an interstitial ad and checks every 500 ms whether the ad is ready. If the ad is ready, it
 * shows it and opens MainActivity when the ad is closed. If the ad is still not ready after more
 * than 14 checks, it opens MainActivity directly. Without a connection, it waits two seconds and
 * opens MainActivity. Back presses are ignored while it waits.
 */
package com.midevex.bubblephotolivewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.midevex.bubblelivewallpaper.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {

	/**
	 * Static, and set to null in onAdClosed once the ad has been dismissed.
	 */
	static InterstitialAd interstitialAd;

	boolean isConnected;
	ConnectionDetector connectionDetector;
	public static SharedPreferences checkPrefs,namePrefs,imagePrefs;
	public static int screenWidth, screenHeight;

	final Handler handler = new Handler();
	Timer timer;
	TimerTask timerTask;
	int elapsedTicks = 0;

	private void loadAd() {
		try {
			AdRequest adRequest = new AdRequest.Builder().build();

			interstitialAd.loadAd(adRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
	}

	private void openMainActivity() {

		startActivity(new Intent(SplashScreen.this, MainActivity.class));
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mode 0 is Context.MODE_PRIVATE. Each file is named after the app_name string plus a
		// suffix, so the three files stay apart.
		checkPrefs = getSharedPreferences(getResources().getString(R.string.app_name) + "Check", 0);
		namePrefs = getSharedPreferences(getResources().getString(R.string.app_name), 0);
		imagePrefs = getSharedPreferences(getResources().getString(R.string.app_name) + "Image", 0);

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		try {

			setContentView(R.layout.splash_screen);

			connectionDetector = new ConnectionDetector(SplashScreen.this);
			isConnected = connectionDetector.isConnectingToInternet();

			// The timer is started only on this path, so the no-connection path relies only on the
			// delayed post, which onDestroy removes.
			if (isConnected) {

				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_Ad_id_entry));

				loadAd();
				startTimer();
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						interstitialAd = null;
						openMainActivity();
					}

					@Override
					public void onAdLoaded() {

						super.onAdLoaded();
					}
				});

			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openMainActivity();
					}
				}, 2000);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * A destroyed splash opens nothing: its timer and pending posts stop with it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
	}

	public void startTimer() {
		timer = new Timer();
		initializeTimerTask();
		// The first tick runs at once and then every 500 ms, on the Timer's own background thread.
		timer.schedule(timerTask, 0, 500);
	}

	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Counted on the timer thread and read inside the posted runnable, which runs on
				// the main thread that created handler.
				elapsedTicks++;
				handler.post(new Runnable() {

					@Override
					public void run() {

						// When the ad is loaded, it is shown and polling stops. MainActivity is
						// then opened only by onAdClosed.
						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
							if (timer != null) {
								timer.cancel();
								timer = null;
								timerTask.cancel();
							}
						} else {
							// Tick n runs at about (n − 1) × 500 ms and sets the count to n. The
							// first count above 14 is 15, at about 7000 ms, which ends the wait
							// without an ad.
							if (elapsedTicks > 14) {
								if (timer != null) {
									timer.cancel();
									timer = null;
									timerTask.cancel();
								}
								openMainActivity();
							}
						}
					}
				});
			}
		};
	}

}
