/*
 * Robolectric tests of the more-apps feature. serveFeed runs a JDK HttpServer on localhost at the
 * port in more_apps_url and serves files from stubs/more-apps. Launching the app fetches that feed
 * into ImageList.imageItems, without apps already installed, and SettingsNew shows the list in its
 * grid. The tests check the grid's rows, the market link opened for a result, the drop of an app
 * once installed, that a failed fetch leaves the list as it was, and how loadUndownloadedApp
 * matches ids.
 */
package com.midevex.bubblephotolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.midevex.bubblelivewallpaper.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Job 10: the maker's other apps in the settings' grid, with the feed in stubs/more-apps served on
 * this machine at the address the app names.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

	HttpServer feed;

	@Before
	public void forgetTheList() {
		// imageItems is static, so each test starts with it empty.
		ImageList.imageItems.clear();
	}

	@After
	public void stopFeed() {
		if (feed != null) {
			// Stops at once and frees the port for the next test.
			feed.stop(0);
		}
	}

	@Test
	public void gridListsTheAppsOpensOneAndDropsItOnceInstalled() throws Exception {
		serveFeed();
		StartTest.launch();
		// The fetch runs in the background; wait until its three entries reach the list.
		GalleryImageTest.waitUntil(() -> ImageList.imageItems.size() == 3);
		StartTest.startEngine().onVisibilityChanged(false);
		SettingsNew settings = SettingsNewTest.open();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		GridView grid = settings.findViewById(R.id.appgrid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(3, grid.getAdapter().getCount());
		View first = grid.getChildAt(0);
		assertEquals("Star Field", ((TextView) first.findViewById(R.id.tv_cache_name)).getText().toString());
		GalleryImageTest.assertLoaded(first.findViewById(R.id.iv_cache_icon));

		grid.performItemClick(first, 0, 0);
		ShadowActivity.IntentForResult page = shadowOf(settings).getNextStartedActivityForResult();
		// The grid starts the store page for a result with request code 143.
		assertEquals(143, page.requestCode);
		assertEquals(Intent.ACTION_VIEW, page.intent.getAction());
		assertEquals(Uri.parse("market://details?id=com.example.starfield"), page.intent.getData());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.starfield";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		// The package is installed before the result arrives, so SettingsNew's return handling can
		// find it and drop Star Field, leaving Snow Globe first of two.
		shadowOf(settings).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Snow Globe", ImageList.imageItems.get(0).getAppName());
	}

	@Test
	public void withTheFeedDownTheListStaysAsItWasAndTheScreensOpen() throws Exception {
		StartTest.launch();
		StartTest.startEngine().onVisibilityChanged(false);
		SettingsNew settings = SettingsNewTest.open();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// No server is running, so the fetch fails and the grid has no rows.
		assertEquals(0, ((GridView) settings.findViewById(R.id.appgrid)).getAdapter().getCount());

		AppInfo kept = new AppInfo();
		ImageList.imageItems.add(kept);
		Robolectric.buildActivity(MainActivity.class).setup();
		AtomicBoolean fetched = new AtomicBoolean();
		// AsyncTask.execute queues on the same serial executor, so once this task has run any
		// fetch queued before it has finished, and waitUntil runs its posted result.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> fetched.set(true));
		GalleryImageTest.waitUntil(fetched::get);
		// A failed fetch leaves the list as it was.
		assertEquals(Arrays.asList(kept), ImageList.imageItems);
	}

	@Test
	public void appsWhosePackageAfterIdIsInstalledAreLeftOut() {
		MainActivity.installedPackages = new ArrayList<>(Arrays.asList("com.example.snowglobe"));
		ArrayList<AppInfo> apps = new ArrayList<>();
		// Only the id parameter counts: the first two name the same package despite a different
		// scheme and an extra parameter, while ".pro" is a different package and is kept.
		for (String url : new String[]{"market://details?id=com.example.snowglobe",
				"https://play.google.com/store/apps/details?id=com.example.snowglobe&hl=en",
				"market://details?id=com.example.snowglobe.pro"}) {
			AppInfo app = new AppInfo();
			app.setAppUrl(url);
			apps.add(app);
		}
		assertEquals(Arrays.asList(apps.get(2)), MainActivity.loadUndownloadedApp(apps));
	}

	/**
	 * Serves stubs/more-apps on this machine at the port that more_apps_url names.
	 */
	void serveFeed() throws IOException {
		Path folder = Paths.get("stubs", "more-apps");
		// The port comes from the app's own address, so the app's request reaches this server.
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.more_apps_url)).getPort();
		feed = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		feed.createContext("/", exchange -> {
			// The request path without its leading slash names a file under stubs/more-apps.
			byte[] body = Files.readAllBytes(folder.resolve(exchange.getRequestURI().getPath().substring(1)));
			// The body length is known beforehand, so it is sent as a fixed Content-Length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		feed.start();
	}
}
