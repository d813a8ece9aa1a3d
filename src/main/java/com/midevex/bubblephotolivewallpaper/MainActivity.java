package com.midevex.bubblephotolivewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.midevex.bubblelivewallpaper.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Main screen: its button hands BubbleMagic to the system's live-wallpaper picker, whose Settings
 * open SettingsNew. When online it loads the maker's other apps for the settings' grid.
 */
public class MainActivity extends Activity {

	/**
	 * Package names installed on the device, read in onCreate and again by SettingsNew.
	 */
	public static ArrayList<String> installedPackages = new ArrayList<String>();
	static PackageManager packageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		packageManager = getPackageManager();
		installedPackages = getInstalledApps();
		if (new ConnectionDetector(this).isConnectingToInternet()) {
			new LoadAppsTask().execute(getString(R.string.more_apps_url));
		}

		findViewById(R.id.set_wallpaper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
						new ComponentName(MainActivity.this, BubbleMagic.class));
				startActivity(intent);
			}
		});
	}

	/**
	 * Reads the app list, a JSON array of objects with appName, imgUrl and appUrl, and puts the
	 * apps not installed into ImageList.imageItems; a failed fetch leaves the list as it was.
	 */
	static class LoadAppsTask extends AsyncTask<String, Void, ArrayList<AppInfo>> {

		@Override
		protected ArrayList<AppInfo> doInBackground(String... urls) {
			try (InputStream in = new URL(urls[0]).openStream()) {
				JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					AppInfo app = new AppInfo();
					app.setAppName(item.getString("appName"));
					app.setImgUrl(item.getString("imgUrl"));
					app.setAppUrl(item.getString("appUrl"));
					apps.add(app);
				}
				return loadUndownloadedApp(apps);
			} catch (IOException | JSONException e) {
				Log.e("More apps", " Error" + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<AppInfo> apps) {
			if (apps != null) {
				ImageList.imageItems.clear();
				ImageList.imageItems.addAll(apps);
			}
		}
	}

	public static ArrayList<String> getInstalledApps() {
		ArrayList<String> packages = new ArrayList<String>();
		for (PackageInfo info : packageManager.getInstalledPackages(0)) {
			packages.add(info.packageName);
		}
		return packages;
	}

	/**
	 * Keeps the apps whose appUrl names, after id=, a package that is not installed.
	 */
	public static ArrayList<AppInfo> loadUndownloadedApp(ArrayList<AppInfo> apps) {
		ArrayList<AppInfo> notInstalled = new ArrayList<AppInfo>();
		for (AppInfo app : apps) {
			if (!installedPackages.contains(Uri.parse(app.getAppUrl()).getQueryParameter("id"))) {
				notInstalled.add(app);
			}
		}
		return notInstalled;
	}
}
