package com.midevex.bubblephotolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start (README): Android's part and no more. The launcher opens SplashScreen, time passes
 * until MainActivity shows, then the system creates BubbleMagic's engine and lets frames run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void start() throws InterruptedException {
		launch();
		assertNull("the splash went on through the closed ad", SplashScreen.interstitialAd);
		BubbleMagic.BubbleEngine engine = startEngine();
		for (int frame = 1; frame <= 5; frame++) {
			frames(1);
			System.out.println("frame " + frame + ": bubbles per layer " + engine.bubblesSmall.size() + " "
					+ engine.bubblesMedium.size() + " " + engine.bubblesLarge.size() + " "
					+ engine.bubblesXLarge.size() + " " + engine.bubblesCentered.size()
					+ ", background " + engine.backgroundBitmap.getWidth() + "x" + engine.backgroundBitmap.getHeight());
		}
		assertEquals(3, engine.bubblesSmall.size());
	}

	@Test
	public void offlineSplashWaitsTwoSeconds() {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class);
		shadowOf((ConnectivityManager) splash.get().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		splash.setup();
		// setup() itself lets a few frames' time pass after the splash posts its delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Launches SplashScreen as the launcher does and lets time pass (its timer ticks on a thread of
	 * its own) until it opens MainActivity, which is then shown.
	 */
	static MainActivity launch() throws InterruptedException {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		show(splash);
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("the splash opened no screen", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		show(main);
		return main;
	}

	/**
	 * Creates BubbleMagic's engine with the calls that Android makes, on a 480 x 800 surface.
	 */
	static BubbleMagic.BubbleEngine startEngine() {
		BubbleMagic service = Robolectric.setupService(BubbleMagic.class);
		BubbleMagic.BubbleEngine engine = (BubbleMagic.BubbleEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/**
	 * Lets the engine's own loop run the given number of 40 ms frames.
	 */
	static void frames(int count) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40L * count));
	}

	static void show(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collectTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("screen " + activity.getClass().getSimpleName() + texts);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
