/*
 * Robolectric tests that start BubbleMagic's engine through StartTest. Each test writes settings
 * to the app-named preferences and SplashScreen's stores, then advances the engine with
 * StartTest.frames or paint. They check bubble counts, movement and wrap-around, which photo and
 * background are drawn, touch pops with sound and sparkles, and slideshow timing, by reading
 * pixels of a 480 by 800 bitmap. place pins a bubble still so that positions and pixel offsets are
 * exact.
 */
package com.midevex.bubblephotolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;

import com.midevex.bubblelivewallpaper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 3, 4 and 5: the wallpaper's engine as Android drives it, after the app's launch. Frames
 * are painted on a bitmap with Android's own graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubbleMagicTest {

	/**
	 * Opaque reference colours that the pixel checks compare against, always through close(),
	 * never by exact equality.
	 */
	static final int BG2 = 0xff1e3a5f, LIVEWALLPAPER2 = 0xff880e4f, LIVEWALLPAPER3 = 0xff4a148c,
			LIVEWALLPAPER6 = 0xff1a237e, LIVEWALLPAPER7 = 0xff0d47a1, ASFAL = 0xffff8f00, BUBBLE5 = 0xffba68c8,
			RED = 0xffd50000, GREEN = 0xff00c853, IC_STUB = 0xff9e9e9e;

	Application app;
	SharedPreferences.Editor settings;
	final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

	@Before
	public void launch() throws InterruptedException {
		StartTest.launch();
		app = RuntimeEnvironment.getApplication();
		// The file named after the package holds traffic_mode, autowall and time_delays; the tests
		// write these through this editor.
		settings = app.getSharedPreferences(app.getPackageName(), 0).edit();
	}

	@Test
	public void drawsTheBackgroundThenEachPhotoUnderItsBubble() throws IOException {
		pick(RED, GREEN);
		settings.putInt("traffic_mode", 1).putBoolean("autowall", false).commit();
		SplashScreen.checkPrefs.edit().putInt("selectSingleImagePosition", 3).commit();
		BubbleMagic.BubbleEngine engine = StartTest.startEngine();
		// Eight frames is enough for each layer to reach the mode-1 cap of six, which the loop
		// then checks.
		StartTest.frames(8);
		for (List<Bubble> layer : layers(engine)) {
			assertEquals(6, layer.size());
		}
		Bubble top = place(engine.bubblesCentered.get(0), 100, 300);
		Bubble moving = engine.bubblesSmall.get(0);
		moving.setY(400);
		paint(engine);
		// One paint moves a bubble by exactly its y_inc, so a delta of 0 holds.
		assertEquals(400 + moving.getY_inc(), moving.getY(), 0);
		assertColour(LIVEWALLPAPER3, 10, 10);
		// 60,60 from the bubble's corner lies inside its photo; which of the two picks it got is
		// not fixed, so either colour passes.
		int photo = screen.getPixel((int) top.getX() + 60, (int) top.getY() + 60);
		assertTrue(Integer.toHexString(photo), close(photo, RED) || close(photo, GREEN));
		// Seven pixels below the bubble's top edge lies on its rim, drawn in the bubble colour
		// over the photo.
		assertColour(BUBBLE5, (int) top.getX() + 60, (int) top.getY() + 7);
	}

	@Test
	public void capPerTrafficModeAndTheAsfalPhotoWithoutPicks() {
		BubbleMagic.BubbleEngine engine = StartTest.startEngine();
		// Modes 0, 1 and 2 cap each of the five layers at 3, 6 and 9 bubbles.
		int[] caps = {3, 6, 9};
		for (int mode = 0; mode < caps.length; mode++) {
			settings.putInt("traffic_mode", mode).commit();
			// Reporting visible again lets the engine take the new traffic_mode; two frames past
			// the cap show the count stops growing.
			engine.onVisibilityChanged(true);
			StartTest.frames(caps[mode] + 2);
			for (List<Bubble> layer : layers(engine)) {
				assertEquals(caps[mode], layer.size());
			}
		}
		Bubble top = place(engine.bubblesCentered.get(0), 100, 300);
		paint(engine);
		// No picks are stored in this test, so the default photo fills the bubble.
		assertColour(ASFAL, (int) top.getX() + 60, (int) top.getY() + 60);
	}

	@Test
	public void bubbleComesBackAtTheOtherEdgeOnceItsPhotoWidthPastTheEdge() {
		BubbleMagic.BubbleEngine engine = StartTest.startEngine();
		StartTest.frames(1);
		Bubble bubble = place(engine.bubblesSmall.get(0), 100, -89);
		bubble.setY_inc(-1);
		Bubble falling = place(engine.bubblesMedium.get(0), 100, 795);
		falling.setY_inc(5);
		paint(engine);
		// Trace: -89 plus -1 gives -90, which is not yet past the threshold; the next paint starts
		// at -90 and sends it to 800.
		assertEquals(-90, bubble.getY(), 0);
		// Trace: 795 plus 5 gives 800 and the bubble stays there; on the next paint it reappears
		// at -60, above the top.
		assertEquals(800, falling.getY(), 0);
		paint(engine);
		assertEquals(800, bubble.getY(), 0);
		assertEquals(-60, falling.getY(), 0);
	}

	@Test
	public void photosThatNoLongerLoadGiveWayToPlaceholders() {
		// The only pick names a file that does not exist.
		SplashScreen.imagePrefs.edit().putString("0", "/gone.png").putInt("size_of_bgimage", 1).commit();
		// This media-store address has no image behind it in this run.
		SplashScreen.namePrefs.edit().putString("500", "content://media/external/images/media/99").commit();
		settings.putBoolean("autowall", false).commit();
		// With autowall off the background is the single chosen position, here 17; the placeholder
		// colour expected at 10,10 shows that its image did not load.
		SplashScreen.checkPrefs.edit().putInt("selectSingleImagePosition", 17).commit();
		BubbleMagic.BubbleEngine engine = StartTest.startEngine();
		StartTest.frames(2);
		Bubble top = place(engine.bubblesCentered.get(0), 100, 300);
		paint(engine);
		assertColour(IC_STUB, 10, 10);
		assertColour(ASFAL, (int) top.getX() + 60, (int) top.getY() + 60);
	}

	@Test
	public void touchPopsTheBubbleWithSoundSparklesAndAReplacement() {
		// ShadowMediaPlayer needs info for the raw sound's address before it will play it: a
		// length of 150 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.sound),
				new ShadowMediaPlayer.MediaInfo(150, 0));
		BubbleMagic.BubbleEngine engine = StartTest.startEngine();
		StartTest.frames(4);
		clear(engine);
		Bubble bubble = place(engine.bubblesSmall.get(0), 100, 100);
		// Bubble at 100,100 with zero increments; 150,150 lies inside the hit box that the next
		// test bounds.
		touch(engine, MotionEvent.ACTION_DOWN, 150, 150);
		assertFalse(engine.bubblesSmall.contains(bubble));
		// The popped bubble is replaced, so the small layer stays at three.
		assertEquals(3, engine.bubblesSmall.size());
		assertTrue(engine.touchSound.isPlaying());
		for (List<Sparkle> sparkles : sparkles(engine)) {
			assertEquals(2, sparkles.size());
		}
		engine.drawHeart(new Canvas(screen));
		// One drawHeart step moves sparkles upward from the touch at y 150.
		assertTrue(engine.sparkles30.get(0).getY2() < 150);

		MediaPlayer popped = engine.touchSound;
		touch(engine, MotionEvent.ACTION_DOWN, 10, 700);
		// A second touch down leaves the earlier player released, which ShadowMediaPlayer reports
		// as END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(popped).getState());
		// Twenty steps are enough for every sparkle to finish, so all eight lists empty.
		for (int frame = 0; frame < 20; frame++) {
			engine.drawHeart(new Canvas(screen));
		}
		for (List<Sparkle> sparkles : sparkles(engine)) {
			assertEquals(0, sparkles.size());
		}
	}

	@Test
	public void popsOnlyOnATouchDownInsideTheHitBoxWhileTouchIsOn() {
		BubbleMagic.BubbleEngine engine = StartTest.startEngine();
		StartTest.frames(4);
		clear(engine);
		Bubble bubble = place(engine.bubblesSmall.get(0), 100, 100);
		// For the bubble at 100,100, touches at 125 or 225 on either axis miss, so the box is open
		// at both ends; 224,224 later hits.
		for (int edge : new int[]{125, 225}) {
			touch(engine, MotionEvent.ACTION_DOWN, edge, 150);
			touch(engine, MotionEvent.ACTION_DOWN, 150, edge);
		}
		// Only ACTION_DOWN pops; a move and an up on the centre leave the bubble.
		touch(engine, MotionEvent.ACTION_MOVE, 150, 150);
		touch(engine, MotionEvent.ACTION_UP, 150, 150);
		AppState.isTouchOn = false;
		touch(engine, MotionEvent.ACTION_DOWN, 150, 150);
		assertTrue(engine.bubblesSmall.contains(bubble));

		AppState.isTouchOn = true;
		AppState.isSoundOn = false;
		touch(engine, MotionEvent.ACTION_DOWN, 224, 224);
		assertFalse(engine.bubblesSmall.contains(bubble));
		// touchSound may stay null when sound is off, so null passes as well.
		assertFalse(engine.touchSound != null && engine.touchSound.isPlaying());
	}

	@Test
	public void backgroundIsTheChosenImageOrTheCheckedOnesInTurn() {
		settings.putBoolean("autowall", false).commit();
		SplashScreen.checkPrefs.edit().putInt("selectSingleImagePosition", 5).commit();
		BubbleMagic.BubbleEngine engine = StartTest.startEngine();
		paint(engine);
		assertColour(LIVEWALLPAPER6, 10, 10);

		settings.putBoolean("autowall", true).putInt("time_delays", 0).commit();
		SplashScreen.checkPrefs.edit().putBoolean("2_Check", true).putBoolean("7_Check", true).commit();
		engine = StartTest.startEngine();
		paint(engine);
		assertColour(LIVEWALLPAPER2, 10, 10);
		// Each time the interval has passed, the next frame takes the next checked image.
		for (int turn : new int[]{LIVEWALLPAPER2, LIVEWALLPAPER7, LIVEWALLPAPER2}) {
			// 10001 ms ago is just past the 10-second interval that time_delays 0 sets.
			engine.lastChangeTime = System.currentTimeMillis() - 10001;
			paint(engine);
			// The paint that finds the interval passed moves on to the next image and the
			// following one shows it, so the colour is read after two paints.
			paint(engine);
			assertColour(turn, 10, 10);
		}
	}

	@Test
	public void slideshowStartsOverWhenFewerImagesStayChecked() {
		SplashScreen.checkPrefs.edit().putBoolean("2_Check", true).putBoolean("3_Check", true).putBoolean("7_Check", true).commit();
		BubbleMagic.BubbleEngine engine = StartTest.startEngine();
		// Two changes step the slideshow from the first checked image past the second to the
		// third, the last one.
		for (int change = 0; change < 2; change++) {
			engine.lastChangeTime = System.currentTimeMillis() - 10001;
			paint(engine);
		}
		SplashScreen.checkPrefs.edit().putBoolean("7_Check", false).commit();
		// ChangeFlag plus reporting visible makes the engine reread the checked set; its index is
		// now past the shorter list, so it starts over at the first image.
		SettingsNew.ChangeFlag();
		engine.onVisibilityChanged(true);
		paint(engine);
		assertColour(LIVEWALLPAPER2, 10, 10);
	}

	@Test
	public void slideshowWaitsTheChosenIntervalAndFallsBackToBg2() {
		SplashScreen.checkPrefs.edit().putBoolean("2_Check", true).putBoolean("7_Check", true).commit();
		BubbleMagic.BubbleEngine engine = StartTest.startEngine();
		// Intervals in ms for time_delays 0 to 4.
		long[] intervals = {10000, 30000, 60000, 120000, 300000};
		for (int delay = 0; delay < intervals.length; delay++) {
			settings.putInt("time_delays", delay).commit();
			int index = engine.slideIndex;
			// One second before the interval ends, so the index must stay.
			engine.lastChangeTime = System.currentTimeMillis() - intervals[delay] + 1000;
			paint(engine);
			assertEquals(index, engine.slideIndex);
			// One ms past the interval, so the index must move.
			engine.lastChangeTime = System.currentTimeMillis() - intervals[delay] - 1;
			paint(engine);
			assertNotEquals(index, engine.slideIndex);
		}

		// With nothing checked the slideshow has no images and the background falls back to BG2.
		SplashScreen.checkPrefs.edit().clear().commit();
		engine = StartTest.startEngine();
		paint(engine);
		assertColour(BG2, 10, 10);
	}

	/**
	 * Paints one frame on a bitmap, as the device's surface would take it, then lets the
	 * slideshow's check run.
	 */
	void paint(BubbleMagic.BubbleEngine engine) {
		engine.draw(new Canvas(screen));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
	}

	void assertColour(int expected, int x, int y) {
		int actual = screen.getPixel(x, y);
		assertTrue(Integer.toHexString(expected) + " at " + x + "," + y + ": " + Integer.toHexString(actual), close(actual, expected));
	}

	/**
	 * Bubbles are drawn at an alpha of 240 to 249, so their colours blend a little.
	 */
	static boolean close(int a, int b) {
		// Alpha is ignored and each channel may differ by up to 23. At alpha 240 only 15/255 of
		// what lies underneath shows through, so a channel moves by at most 15.
		return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 24;
	}

	/**
	 * The user's picks, as GalleryImage stores them: image files of one colour each.
	 */
	void pick(int... colours) throws IOException {
		SharedPreferences.Editor picks = SplashScreen.imagePrefs.edit();
		for (int i = 0; i < colours.length; i++) {
			// Key i holds the path of pick i, as GalleryImageTest reads back from imagePrefs.
			picks.putString("" + i, MediaStoreProvider.photo("pick" + i, colours[i]).getPath());
		}
		// size_of_bgimage holds the number of picks.
		picks.putInt("size_of_bgimage", colours.length).commit();
	}

	static Bubble place(Bubble bubble, float x, float y) {
		bubble.setX(x);
		bubble.setY(y);
		// Zero increments keep the bubble still, so after a paint it is exactly where it was
		// placed.
		bubble.setX_inc(0);
		bubble.setY_inc(0);
		return bubble;
	}

	/**
	 * Moves every bubble far off the screen, so that a touch meets only the one placed after.
	 */
	static void clear(BubbleMagic.BubbleEngine engine) {
		for (List<Bubble> layer : layers(engine)) {
			for (Bubble bubble : layer) {
				// -1000 is off both axes of the 480 by 800 screen.
				place(bubble, -1000, -1000);
			}
		}
	}

	static void touch(BubbleMagic.BubbleEngine engine, int action, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static List<List<Bubble>> layers(BubbleMagic.BubbleEngine engine) {
		// The five bubble layers, in one list so cap checks can loop over all of them.
		return Arrays.asList(engine.bubblesSmall, engine.bubblesMedium, engine.bubblesLarge,
				engine.bubblesXLarge, engine.bubblesCentered);
	}

	static List<List<Sparkle>> sparkles(BubbleMagic.BubbleEngine engine) {
		// The eight sparkle lists; one touch adds two to each.
		return Arrays.asList(engine.sparkles10, engine.sparkles15, engine.sparkles20, engine.sparkles25,
				engine.sparkles30, engine.sparkles35, engine.sparkles40, engine.sparkles55);
	}
}
