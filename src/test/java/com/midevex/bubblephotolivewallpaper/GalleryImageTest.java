/*
 * Robolectric tests that open GalleryImage from SettingsNew, with five one-colour photos
 * registered in MediaStoreProvider. They tap albums and photos, delete picks and press next, then
 * check the album rows' names, counts, borders and Glide thumbnails, the "(n/4)" text and the
 * limit toast. They also check the picks kept in AppState and SavedData, what is stored in
 * SplashScreen.imagePrefs, and the engine's cached bitmaps. waitUntil pumps the main looper while
 * the background album scan and Glide finish.
 */
package com.midevex.bubblephotolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.midevex.bubblelivewallpaper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Job 9: the gallery as a user reaches it from the settings, with two albums of three and two
 * photos in the device's media store.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryImageTest {

	final File[] photos = new File[5];
	BubbleMagic.BubbleEngine engine;

	@Before
	public void launchWithTwoAlbums() throws InterruptedException, IOException {
		StartTest.launch();
		MediaStoreProvider.register();
		for (int i = 0; i < photos.length; i++) {
			// Multiplying by i+1 gives each of the five photos its own colour value.
			photos[i] = MediaStoreProvider.photo("photo" + i, 0xff102030 * (i + 1));
			// Ids 1 to 5: photos 0 to 2 go to Camera and 3 to 4 to Holidays, with the bucket id
			// "bucket-" plus the album name.
			MediaStoreProvider.add(i + 1, i < 3 ? "Camera" : "Holidays", photos[i]);
		}
		// SavedData's lists are static and would carry picks and albums over from earlier tests.
		SavedData.items.clear();
		SavedData.groups.clear();
		SavedData.coverPaths.clear();
		engine = StartTest.startEngine();
		// The engine stays hidden until the first test shows it again to count its cached bitmaps.
		engine.onVisibilityChanged(false);
	}

	@Test
	public void picksUpToFourPhotosForTheBubbles() {
		ActivityController<GalleryImage> controller = open();
		GalleryImage gallery = controller.get();
		View camera = row(gallery.albumList, 0);
		// The album's name is shown in R.id.num and its count in R.id.text.
		assertEquals("Camera", text(camera, R.id.num));
		assertEquals("(3)", text(camera, R.id.text));
		assertEquals("(2)", text(row(gallery.albumList, 1), R.id.text));
		// The selected album's row gets the imageborder background and the others get border.
		assertEquals(R.drawable.imageborder, shadowOf(camera.findViewById(R.id.root).getBackground()).getCreatedFromResId());
		assertLoaded(image(camera, R.id.root));

		tap(gallery.albumList, 1);
		assertEquals(2, gallery.photoGrid.getAdapter().getCount());
		assertEquals(R.drawable.imageborder, shadowOf(row(gallery.albumList, 1).findViewById(R.id.root).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.border, shadowOf(row(gallery.albumList, 0).findViewById(R.id.root).getBackground()).getCreatedFromResId());
		assertLoaded(image(row(gallery.photoGrid, 1), R.id.root2));
		// Position 1 in Holidays is photos[4], so this becomes the first pick.
		tap(gallery.photoGrid, 1);
		assertEquals("Images selected are(1/4)", gallery.selectedText.getText().toString());

		tap(gallery.albumList, 0);
		for (int i = 0; i < 3; i++) {
			tap(gallery.photoGrid, i);
		}
		assertEquals("Images selected are(4/4)", gallery.selectedText.getText().toString());
		// A fifth tap is refused with a toast, and the pick list stays at four.
		tap(gallery.photoGrid, 0);
		assertEquals("You have selected maximum images", ShadowToast.getTextOfLatestToast());
		assertEquals(4, AppState.imagePaths.size());

		// Pick 1 is photos[0], the first Camera photo; deleting it leaves photos 4, 1 and 2 in
		// that order.
		pick(gallery, 1).findViewById(R.id.deleteimg).performClick();
		assertEquals("Images selected are(3/4)", gallery.selectedText.getText().toString());
		assertEquals(Arrays.asList(photos[4].getPath(), photos[1].getPath(), photos[2].getPath()), AppState.imagePaths);

		gallery.nextButton.performClick();
		assertEquals(3, AppState.imageCount);
		assertEquals(3, AppState.maxCount);
		assertTrue(gallery.isFinishing());
		controller.pause().stop().destroy();
		// The picks are stored after the activity is destroyed, under keys 0 to n-1, so key 1
		// holds photos[1], the second remaining pick.
		assertEquals(3, SplashScreen.imagePrefs.getInt("size_of_bgimage", -1));
		assertEquals(photos[1].getPath(), SplashScreen.imagePrefs.getString("1", null));

		// Showing the engine again loads the stored picks, giving three bitmaps.
		engine.onVisibilityChanged(true);
		assertEquals(3, AppState.cachedBitmaps.size());
	}

	@Test
	public void deleteKeepsTheListsAlignedAndReopeningReusesAlbumsAndPicks() {
		ActivityController<GalleryImage> controller = open();
		GalleryImage gallery = controller.get();
		for (int i = 0; i < 3; i++) {
			tap(gallery.photoGrid, i);
		}
		pick(gallery, 0).findViewById(R.id.deleteimg).performClick();
		// The pick paths in AppState and SavedData stay equal after a delete.
		assertEquals(AppState.imagePaths, SavedData.paths);
		assertEquals(Arrays.asList(photos[1].getPath(), photos[2].getPath()), SavedData.paths);
		controller.pause().stop().destroy();

		// An album added after the first scan does not appear on reopening; the album list is
		// reused from that scan.
		MediaStoreProvider.add(9, "New album", photos[0]);
		gallery = open().get();
		assertEquals(2, gallery.albumList.getAdapter().getCount());
		assertEquals("Images selected are(2/4)", gallery.selectedText.getText().toString());
		assertEquals(2, gallery.selectedList.getAdapter().getItemCount());
	}

	@Test
	public void albumsThatShareANameKeepTheirOwnPhotos() {
		// Same display name, different bucket id: albums are kept apart by bucket, so this makes a
		// third row with one photo.
		MediaStoreProvider.rows.add(new Object[]{6L, "bucket-sd", "Camera", photos[0].getPath()});
		GalleryImage gallery = open().get();
		assertEquals("(3)", text(row(gallery.albumList, 0), R.id.text));
		assertEquals("(1)", text(row(gallery.albumList, 2), R.id.text));
	}

	@Test
	public void leavingWithNoPicksStoresNone() {
		// AppState.imagePaths is static and is emptied so earlier picks don't carry in.
		AppState.imagePaths.clear();
		ActivityController<GalleryImage> controller = open();
		tap(controller.get().photoGrid, 0);
		controller.get().nextButton.performClick();
		controller.pause().stop().destroy();
		assertEquals(1, SplashScreen.imagePrefs.getInt("size_of_bgimage", -1));
		controller = open();
		pick(controller.get(), 0).findViewById(R.id.deleteimg).performClick();
		controller.get().nextButton.performClick();
		assertEquals(0, AppState.maxCount);
		controller.pause().stop().destroy();
		assertEquals(0, SplashScreen.imagePrefs.getInt("size_of_bgimage", -1));
		// With no picks left, key "0" is removed as well as the count being set to 0.
		assertTrue(!SplashScreen.imagePrefs.contains("0"));
	}

	/**
	 * Opens the gallery from the settings' "Choose bubble photos" row and waits for the albums.
	 */
	static ActivityController<GalleryImage> open() {
		SettingsNew settings = SettingsNewTest.open();
		// Robolectric only records the started intent; the test checks it and builds GalleryImage
		// from it.
		settings.findViewById(R.id.image_choose_layout).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(GalleryImage.class.getName(), intent.getComponent().getClassName());
		ActivityController<GalleryImage> controller = Robolectric.buildActivity(GalleryImage.class, intent).setup();
		// The test waits until both adapters are set, which happens after the background album
		// scan.
		waitUntil(() -> controller.get().albumList.getAdapter() != null && controller.get().photoGrid.getAdapter() != null);
		return controller;
	}

	/**
	 * Lets background work (the album scan, Glide) finish and post its results to the main looper.
	 */
	static void waitUntil(BooleanSupplier done) {
		// Up to 200 rounds, each with 20 ms of real sleep and 20 ms of looper time, about 4 s in
		// all before the final assert fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Glide fades from the placeholder into the loaded photo.
	 */
	static void assertLoaded(ImageView image) {
		waitUntil(() -> image.getDrawable() instanceof TransitionDrawable
				&& ((TransitionDrawable) image.getDrawable()).getDrawable(1) instanceof GlideDrawable);
	}

	static View row(AdapterView<?> list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts from the first visible row, so the position is shifted by it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tap(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	static View pick(GalleryImage gallery, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// Picks live in the selectedList RecyclerView; idling first lets pending layout create the
		// holder.
		RecyclerView.ViewHolder holder = gallery.selectedList.findViewHolderForAdapterPosition(position);
		return holder.itemView;
	}

	/**
	 * A row's image, which the adapters give the row's position as its id.
	 */
	static ImageView image(View row, int root) {
		// The photo is the first child of the root group.
		return (ImageView) ((ViewGroup) row.findViewById(root)).getChildAt(0);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
