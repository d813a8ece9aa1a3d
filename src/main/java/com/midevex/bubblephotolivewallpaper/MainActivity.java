package com.midevex.bubblephotolivewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.midevex.bubblelivewallpaper.R;

import java.util.ArrayList;

/**
 * Main screen: its button hands BubbleMagic to the system's live-wallpaper picker, whose Settings
 * open SettingsNew.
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
	public static ArrayList<AppInfo> loadUndowloadedApp(ArrayList<AppInfo> apps) {
		ArrayList<AppInfo> notInstalled = new ArrayList<AppInfo>();
		for (AppInfo app : apps) {
			if (!installedPackages.contains(Uri.parse(app.getAppUrl()).getQueryParameter("id"))) {
				notInstalled.add(app);
			}
		}
		return notInstalled;
	}
}
