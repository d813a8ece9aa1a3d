/*
 * Application-wide startup that loads the AsyncTask class and then initialises the Mobile Ads SDK
 * with the app id string. It then starts Crashlytics through Fabric, before the base onCreate
 * runs.
 */
package com.midevex.bubblephotolivewallpaper;

import android.app.Application;

import com.midevex.bubblelivewallpaper.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

public class Myapplication extends Application{

	@Override
	public void onCreate() {
		// Preload AsyncTask from the main thread
		try {
			// Class.forName loads and initialises the class on the thread running onCreate. Any
			// Throwable is swallowed, so startup goes on even if the load fails.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			// ignored
		}

		MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));

		Fabric.with(this, new Crashlytics());
		super.onCreate();

	}
	
}
