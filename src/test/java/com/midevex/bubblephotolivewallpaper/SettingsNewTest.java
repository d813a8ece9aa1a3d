/*
 * Tests the settings screen under Robolectric, as it is opened after the app has launched and the
 * wallpaper engine exists. Before each test, StartTest launches the app, a media-store provider is
 * registered, and the engine is started and then hidden. Each test then drives the screen's
 * toggles, dialogs and background-image list. It checks the results in the shared preferences, in
 * AppState's static fields and in the engine. Preferences and static state outlive a single
 * opening of the screen, so tests reopen it with open() to see what was kept. The helpers tile and
 * addImage scroll to an image tile, and tap the add tile and answer the picker.
 */
package com.midevex.bubblephotolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.midevex.bubblelivewallpaper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;

/**
 * Jobs 6, 7, 8 and 11: the settings screen as the wallpaper picker's Settings opens it, once the
 * app has launched and the wallpaper's engine exists.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsNewTest {

	/**
	 * Kept so tests can switch visibility, after which assertions see the engine's reloaded
	 * selection in ImageSelection and AppState.
	 */
	BubbleMagic.BubbleEngine engine;
	/**
	 * The preferences file named after the package, opened with mode 0; the screen's toggles,
	 * interval and traffic choices are read back from it.
	 */
	SharedPreferences settings;

	@Before
	public void openFromThePicker() throws InterruptedException {
		StartTest.launch();
		MediaStoreProvider.register();
		engine = StartTest.startEngine();
		// Leaves the engine hidden, so a test's later onVisibilityChanged(true) is a real change
		// back to visible.
		engine.onVisibilityChanged(false);
		settings = RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
	}

	static SettingsNew open() {
		// Each call runs a new SettingsNew through create, start and resume; a second call is how
		// tests check what was persisted.
		return Robolectric.buildActivity(SettingsNew.class).setup().get();
	}

	@Test
	public void togglesPersistByRowOrToggleAndTheWallpaperFollows() {
		SettingsNew screen = open();
		ToggleButton auto = screen.findViewById(R.id.autowallcheck);
		ToggleButton touch = screen.findViewById(R.id.touch_checkbox);
		ToggleButton sound = screen.findViewById(R.id.soundcheck);
		// With untouched preferences, all three toggles start on.
		assertTrue(auto.isChecked() && touch.isChecked() && sound.isChecked());

		// Clicking a row layout flips its toggle just as clicking the toggle does; after these
		// three clicks, views, preferences and AppState flags are all off.
		screen.findViewById(R.id.setting_main_layout).performClick();
		screen.findViewById(R.id.setting_touch_layout).performClick();
		sound.performClick();
		assertFalse(auto.isChecked() || touch.isChecked() || sound.isChecked());
		assertFalse(settings.getBoolean("autowall", true) || settings.getBoolean("screen_touch", true)
				|| settings.getBoolean("Sound", true));
		assertFalse(AppState.isSelectMode || AppState.isTouchOn || AppState.isSoundOn);

		touch.performClick();
		screen.findViewById(R.id.soundlayout).performClick();
		assertTrue(touch.isChecked() && sound.isChecked() && settings.getBoolean("Sound", false));

		// A fresh screen rereads preferences: auto stays off while touch was turned back on.
		screen = open();
		assertFalse(((ToggleButton) screen.findViewById(R.id.autowallcheck)).isChecked());
		assertTrue(((ToggleButton) screen.findViewById(R.id.touch_checkbox)).isChecked());
		screen.findViewById(R.id.setting_touch_layout).performClick();
		assertFalse(settings.getBoolean("screen_touch", true));

		// A restarted engine takes its flags from preferences: touch off from the click above,
		// sound on.
		engine = StartTest.startEngine();
		assertFalse(AppState.isSelectMode || AppState.isTouchOn);
		assertTrue(AppState.isSoundOn);
	}

	@Test
	public void labelShowsTheIntervalOrTheImagePositionForTheMode() {
		SettingsNew screen = open();
		TextView label = screen.findViewById(R.id.timerinterval);
		// With auto wallpaper off the label shows the image position; turning it back on restores
		// the prompt.
		screen.findViewById(R.id.setting_main_layout).performClick();
		assertEquals("Image Position: 1", label.getText().toString());
		screen.findViewById(R.id.setting_main_layout).performClick();
		assertEquals("Select Time Interval", label.getText().toString());

		// The label maps the stored index to minutes: index 4 reads "5 min", and below index 2
		// reads "1 min".
		settings.edit().putInt("time_delays", 4).commit();
		label = open().findViewById(R.id.timerinterval);
		assertEquals("Time Interval :- 5 min", label.getText().toString());
	}

	@Test
	public void dialogsStoreTheChoiceAndTheLabelShowsIt() {
		SettingsNew screen = open();
		screen.findViewById(R.id.setting_main_layout).performClick();
		screen.findViewById(R.id.timecardview).performClick();
		// While auto wallpaper is off, tapping the time card opens no dialog.
		assertNull("no interval while auto wallpaper is off", ShadowAlertDialog.getLatestAlertDialog());

		screen.findViewById(R.id.setting_main_layout).performClick();
		screen.findViewById(R.id.timecardview).performClick();
		// Choosing the third item stores index 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, settings.getInt("time_delays", -1));
		assertEquals("Selected Time Interval: 1 min", ((TextView) screen.findViewById(R.id.timerinterval)).getText().toString());

		screen.findViewById(R.id.setting_second_layout).performClick();
		AlertDialog traffic = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling leaves traffic_mode unset, so the -1 default comes back.
		traffic.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(-1, settings.getInt("traffic_mode", -1));
		screen.findViewById(R.id.setting_second_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, settings.getInt("traffic_mode", -1));
		assertEquals("Bubble traffic :- More", ((TextView) screen.findViewById(R.id.bubbletraffic)).getText().toString());
	}

	/**
	 * Pushes one added image through the whole path: the screen, preferences, a reopened screen,
	 * deletion and the engine.
	 */
	@Test
	public void backgroundListChecksPicksAddsAndDeletesImages() throws IOException {
		SettingsNew screen = open();
		// 18 items are 17 built-in images at positions 0 to 16 plus the add tile last, as the
		// assertions after the first add show.
		assertEquals(18, SettingsNew.photoAdapter.getItemCount());
		// Checking tile 2 stores "2_Check"; once visible again, the engine loads exactly that one
		// bitmap.
		tile(screen, 2).findViewById(R.id.checkbox).performClick();
		assertTrue(SplashScreen.checkPrefs.getBoolean("2_Check", false));
		engine.onVisibilityChanged(true);
		assertEquals(1, ImageSelection.bitmaps.size());
		engine.onVisibilityChanged(false);

		// With auto off, tapping an image stores its position and gives its tile a coloured
		// background, while other tiles stay white.
		screen.findViewById(R.id.setting_main_layout).performClick();
		tile(screen, 5).findViewById(R.id.adapterimg).performClick();
		assertEquals(5, SplashScreen.checkPrefs.getInt("selectSingleImagePosition", 0));
		assertEquals(0xffd87a84, ((ColorDrawable) tile(screen, 5).getBackground()).getColor());
		assertEquals(Color.WHITE, ((ColorDrawable) tile(screen, 4).getBackground()).getColor());

		// The new image goes in before the add tile: 19 items, the photo at 17 scaled to half the
		// screen width in height, the add bitmap at 18.
		Uri picked = addImage(screen, "beach", 0xff2196f3);
		assertEquals(19, SettingsNew.photoAdapter.getItemCount());
		assertEquals(SettingsNew.screenWidth / 2, AppState.imageBitmaps.get(17).getHeight());
		assertTrue(AppState.imageBitmaps.get(18) == SettingsNew.addImageBitmap);
		String key = AppState.imageKeys.get(17);
		assertEquals(picked.toString(), SplashScreen.namePrefs.getString(key, null));
		// The added image gets a numeric key in 100..1089 that maps to the picked Uri in
		// namePrefs.
		assertTrue(Integer.parseInt(key) >= 100 && Integer.parseInt(key) <= 1089);

		// Reopening rebuilds the list from namePrefs, loading the photo's colour back through the
		// provider.
		screen = open();
		assertEquals(19, SettingsNew.photoAdapter.getItemCount());
		assertEquals(0xff2196f3, AppState.imageBitmaps.get(17).getPixel(5, 5));
		// Selecting and then deleting the added image restores 18 items, drops its key, and makes
		// the engine fall back to position 0.
		tile(screen, 17).findViewById(R.id.adapterimg).performClick();
		tile(screen, 17).findViewById(R.id.deleteButton).performClick();
		assertEquals(18, SettingsNew.photoAdapter.getItemCount());
		assertFalse(SplashScreen.namePrefs.contains(key));
		engine.onVisibilityChanged(true);
		assertEquals(0, AppState.selectedPosition);
	}

	@Test
	public void checkboxesDeleteButtonsAndTheAddTileFollowTheRules() throws IOException {
		SettingsNew screen = open();
		// After four adds there are 21 items and no add tile, since 17 built-ins plus 4 photos
		// fill the list.
		for (int i = 0; i < 4; i++) {
			addImage(screen, "photo" + i, Color.rgb(40 * i, 100, 100));
		}
		assertEquals(21, SettingsNew.photoAdapter.getItemCount());
		assertFalse(AppState.imageBitmaps.contains(SettingsNew.addImageBitmap));
		for (int i = 17; i < 21; i++) {
			assertTrue(SplashScreen.namePrefs.contains(AppState.imageKeys.get(i)));
		}
		// In multi-select mode built-in tiles show a checkbox but no delete button; added tiles
		// show both.
		assertEquals(View.VISIBLE, tile(screen, 3).findViewById(R.id.checkbox).getVisibility());
		assertEquals(View.INVISIBLE, tile(screen, 3).findViewById(R.id.deleteButton).getVisibility());
		assertEquals(View.VISIBLE, tile(screen, 18).findViewById(R.id.checkbox).getVisibility());
		assertEquals(View.VISIBLE, tile(screen, 18).findViewById(R.id.deleteButton).getVisibility());

		tile(screen, 18).findViewById(R.id.checkbox).performClick();
		assertTrue(SplashScreen.checkPrefs.getBoolean(AppState.imageKeys.get(18) + "_Check", false));
		// Deleting one of the four leaves 20 images, and the add tile returns at position 20 with
		// its checkbox hidden.
		tile(screen, 18).findViewById(R.id.deleteButton).performClick();
		assertEquals(21, SettingsNew.photoAdapter.getItemCount());
		assertTrue(AppState.imageBitmaps.get(20) == SettingsNew.addImageBitmap);
		assertEquals(View.INVISIBLE, tile(screen, 20).findViewById(R.id.checkbox).getVisibility());

		// In single-image mode every checkbox is hidden, but added tiles keep their delete
		// buttons.
		screen.findViewById(R.id.setting_main_layout).performClick();
		assertEquals(View.INVISIBLE, tile(screen, 3).findViewById(R.id.checkbox).getVisibility());
		assertEquals(View.VISIBLE, tile(screen, 17).findViewById(R.id.deleteButton).getVisibility());
		assertEquals(View.INVISIBLE, tile(screen, 17).findViewById(R.id.checkbox).getVisibility());

		// Filling every key from 100 to 1089 leaves none free in that range; the test then expects
		// the new key in 200..2178, both bounds doubled.
		SharedPreferences.Editor taken = SplashScreen.namePrefs.edit();
		for (int k = 100; k <= 1089; k++) {
			taken.putString("" + k, "content://media/taken");
		}
		taken.commit();
		Uri picked = addImage(screen, "collision", Color.MAGENTA);
		// Finds the entry holding the picked Uri, since its key is not known in advance.
		for (String key : SplashScreen.namePrefs.getAll().keySet()) {
			if (SplashScreen.namePrefs.getString(key, "").equals(picked.toString())) {
				assertTrue(key, Integer.parseInt(key) >= 200 && Integer.parseInt(key) <= 2178);
			}
		}
	}

	@Test
	public void doneAndTheBackArrowCloseTheScreen() {
		SettingsNew screen = open();
		shadowOf(screen).clickMenuItem(R.id.setting_done);
		assertTrue(screen.isFinishing());

		screen = open();
		Toolbar toolbar = screen.findViewById(R.id.settingsToolbar);
		// The back arrow is the toolbar's ImageButton child, so each such child is clicked.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		assertTrue(screen.isFinishing());
	}

	/**
	 * Scrolls the background list to a tile and returns its view.
	 */
	static View tile(Activity screen, int position) {
		RecyclerView list = screen.findViewById(R.id.bgrecyclerview);
		// Idling the main looper for 100 ms after scrolling lets the list lay out and bind the
		// holder; otherwise findViewHolderForAdapterPosition can return null.
		list.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * Taps the add tile, checks the system picker is asked, and answers it with a new photo.
	 */
	static Uri addImage(SettingsNew screen, String name, int colour) throws IOException {
		RecyclerView list = screen.findViewById(R.id.bgrecyclerview);
		// The add tile is always the list's last item.
		View add = tile(screen, SettingsNew.photoAdapter.getItemCount() - 1);
		float x = add.getLeft() + add.getWidth() / 2f, y = add.getTop() + add.getHeight() / 2f;
		// Sends down and up events 50 ms apart at the tile's centre to the list itself, so the tap
		// passes through the list's own touch handling.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Adds a provider row with the next id holding a solid-colour photo, as if the user had
		// picked it.
		Uri picked = MediaStoreProvider.add(MediaStoreProvider.rows.size() + 1, "Camera", MediaStoreProvider.photo(name, colour));
		// Answers the pick request with RESULT_OK and the new Uri, as the system picker would.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		return picked;
	}
}
