/*
 * Robolectric test that presses MainActivity's set_wallpaper button and checks that the picker
 * intent names BubbleMagic. It then reads the app's wallpaper service through the package manager
 * to check its service class and settings activity.
 */
package com.midevex.bubblephotolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import com.midevex.bubblelivewallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void setWallpaperHandsBubbleMagicToThePicker() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.set_wallpaper).performClick();
		Intent picker = shadowOf(main).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		assertEquals(new ComponentName(main, BubbleMagic.class),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		// The picker finds the wallpaper service, and its Settings open SettingsNew.
		List<ResolveInfo> services = main.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		// GET_META_DATA lets WallpaperInfo read the service's wallpaper meta-data; the first
		// matching service is taken as the app's.
		WallpaperInfo wallpaper = new WallpaperInfo(main, services.get(0));
		assertEquals(BubbleMagic.class.getName(), wallpaper.getServiceName());
		assertEquals(SettingsNew.class.getName(), wallpaper.getSettingsActivity());
	}
}
