/*
 * Runs a live wallpaper that paints a background picture, then five sets of round photo bubbles
 * drifting up or down, plus a burst of small particles wherever a bubble is tapped. The engine's
 * lifecycle callbacks (onCreate, onVisibilityChanged, onSurfaceChanged) load the background
 * thumbnails, the stored bubble photos and the frame images, and share them through the static
 * AppState lists and ImageSelection.bitmaps. Each drawFrame call paints one frame through draw and
 * drawHeart, then adds at most one bubble per set until each set holds maxBubbles. Touch-downs pop
 * the bubbles under the finger, add replacements and start particles, which drawHeart then moves
 * on each frame. getAllData must run before getBackgroundDefaultImage, because the latter indexes
 * the list the former fills.
 */
package com.midevex.bubblephotolivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.midevex.bubblelivewallpaper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Wallpaper service whose only engine is BubbleEngine; it also holds getCircleBitmap, which the
 * engine uses to round every bubble photo.
 */
public class BubbleMagic extends AnimationWallpaper{

	/**
	 * Each request gets a new BubbleEngine; its bubble lists are its own, but the AppState and
	 * ImageSelection statics it fills are shared with any other engine in the process.
	 */
	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new BubbleEngine();
	}
	
	
	
	/**
	 * Returns a new ARGB_8888 bitmap of the same size that keeps only the pixels inside a circle
	 * centred on the image with radius half the width; the rest stay transparent. For a 90 x 90
	 * input the circle is centred at (45, 45) with radius 45. The radius comes from the width
	 * alone, so a non-square input is cut to a circle sized by its width. The input bitmap is only
	 * read.
	 */
	public Bitmap getCircleBitmap(Bitmap bmp) {
		Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
	    paint.setAntiAlias(true);
	    // Clears the new bitmap to fully transparent, so the corners outside the circle end up
	    // with alpha 0.
	    canvas.drawARGB(0, 0, 0, 0);
	    // The circle's colour never shows; only its alpha matters, as the mask for the SRC_IN step
	    // below.
	    paint.setColor(0xff424242);
	    canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2, bmp.getWidth() / 2, paint);
	    // SRC_IN keeps source pixels only where the destination already has alpha, that is inside
	    // the circle just drawn, so the circle has to be drawn before the photo.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bmp, rect, rect, paint);
	    return output;
	}
	
	
	/**
	 * Holds all animation state for one wallpaper instance: five bubble lists that are moved,
	 * drawn and hit-tested in the same way, their frame images, the round bubble photos, eight
	 * particle lists and the slideshow timer.
	 */
	public class BubbleEngine extends AnimationWallpaper.AnimationEngine {
		/**
		 * The package-named preferences, read for autowall, screen_touch, Sound, traffic_mode and
		 * time_delays.
		 */
		SharedPreferences prefs;
		SharedPreferences.Editor prefsEditor;

		/**
		 * Written only by the slideshow runnable, as scratch for its elapsed-time check.
		 */
		long currentTime;
		/**
		 * Slideshow period chosen in draw from time_delays. It stays 0 until draw first runs in
		 * select mode, and a setting outside 0 to 4 leaves the previous value in place.
		 */
		long intervalMillis;
		/**
		 * Set only in onSurfaceChanged; drawing and spawning use screenWidth and screenHeight,
		 * which are given the same values there.
		 */
		public int surfaceHeight;
		public int surfaceWidth;
		/**
		 * First taken from the display metrics in onCreate, then replaced by the surface size.
		 * Used for spawn positions, wrap-around and scaling the backgrounds;
		 * random.nextInt(screenWidth) needs it above 0.
		 */
		int screenWidth;
		int screenHeight;
		
		/**
		 * Five bubble sets, each paired with one frame list and one round photo: Small with
		 * bubbleImages150 and bubbleBitmap90, Medium with bubbleImages100 and mediumBubbleBitmap,
		 * Large with bubbleImages200 and largeBubbleBitmap, XLarge with bubbleImages180 and
		 * xlargeBubbleBitmap, Centered with bubbleImages120 and bubbleBitmap80. drawFrame grows
		 * each set to maxBubbles and onVisibilityChanged empties them all.
		 */
		public List<Bubble> bubblesSmall = new ArrayList<Bubble>();
		public List<Bubble> bubblesMedium = new ArrayList<Bubble>();
		public List<Bubble> bubblesLarge = new ArrayList<Bubble>();
		public List<Bubble> bubblesXLarge = new ArrayList<Bubble>();
		public List<Bubble> bubblesCentered = new ArrayList<Bubble>();
		/**
		 * Frame images named by their pixel size. Each list gains one entry, from a single
		 * drawable at a single size, every time onCreate or onSurfaceChanged runs, and spawning
		 * picks among its entries at random.
		 */
		private List<Bitmap> bubbleImages150 = new ArrayList<Bitmap>();
		private List<Bitmap> bubbleImages100 = new ArrayList<Bitmap>();
		private List<Bitmap> bubbleImages200 = new ArrayList<Bitmap>();
		private List<Bitmap> bubbleImages180 = new ArrayList<Bitmap>();
		private List<Bitmap> bubbleImages120 = new ArrayList<Bitmap>();
		
		
		
		/**
		 * Reassigned at the start of spawning on every drawFrame and in the photo-loading
		 * branches; draw and onTouchEvent use whichever instance is current.
		 */
		Random random;

		/**
		 * Scratch reference for the bubble being set up in drawFrame or onTouchEvent; it is added
		 * to its list right after set-up.
		 */
		Bubble newBubble;
		/**
		 * Round bubble photos at 90, 60, 150, 110 and 80 pixels, rebuilt by each lifecycle method
		 * and drawn centred inside the matching frame.
		 */
		Bitmap bubbleBitmap,bubbleBitmap90, mediumBubbleBitmap, largeBubbleBitmap, xlargeBubbleBitmap, bubbleBitmap80;
		/**
		 * Target size of each of the five bubble lists, set from traffic_mode in
		 * onVisibilityChanged to 3, 6 or 9. Until that runs it is 0, so drawFrame spawns nothing.
		 */
		int maxBubbles;
		int trafficMode;
		/**
		 * Last visibility given to onVisibilityChanged; drawFrame re-posts the slideshow runnable
		 * only while it is true.
		 */
		boolean visible;
		/**
		 * Touch position as floats for the hit tests; touchX and touchY keep the same touch-down
		 * position as ints for the particle origin.
		 */
		float touchDownX, touchDownY;
		/**
		 * Current slideshow image, drawn in select mode; defaultBackground is the single chosen
		 * image drawn otherwise.
		 */
		Bitmap backgroundBitmap;
		/**
		 * Scratch for getAllData's per-entry decode; set to null before each entry, so a failed
		 * lookup or decode shows up as null.
		 */
		Bitmap loadedBitmap;
		/**
		 * Player for the pop sound; replaced on every touch-down, after the old one is released.
		 */
		MediaPlayer touchSound;
		int touchX, touchY;
		/**
		 * Scratch used while building the frame lists.
		 */
		public Bitmap tempBitmap;
		/**
		 * 60 x 60 particle sources, one per bubble set, chosen by sparkle's sType 1 to 5 and
		 * scaled again to each particle size.
		 */
		Bitmap sparkleBitmap1, sparkleBitmap2, sparkleBitmap3, sparkleBitmap4, sparkleBitmap5;
		/**
		 * The entry at the stored single-image position, scaled to the screen by
		 * getBackgroundDefaultImage; draw shows it outside select mode.
		 */
		Bitmap defaultBackground;
		
		/**
		 * Particle lists named by particle size in pixels. sparkle fills them two particles at a
		 * time, and drawHeart moves, draws and drops them.
		 */
		ArrayList<Sparkle> sparkles10 = new ArrayList<Sparkle>();
		ArrayList<Sparkle> sparkles55 = new ArrayList<Sparkle>();
		ArrayList<Sparkle> sparkles20 = new ArrayList<Sparkle>();
		ArrayList<Sparkle> sparkles25 = new ArrayList<Sparkle>();
		ArrayList<Sparkle> sparkles15 = new ArrayList<Sparkle>();
		ArrayList<Sparkle> sparkles40 = new ArrayList<Sparkle>();
		ArrayList<Sparkle> sparkles35 = new ArrayList<Sparkle>();
		ArrayList<Sparkle> sparkles30 = new ArrayList<Sparkle>();
		Sparkle newParticle;
		ArrayList<Object> unusedList = new ArrayList<Object>();
		boolean autoWallpaper;
		/**
		 * Built-in backgrounds, loaded by getAllData in this order, so entry i of this array
		 * becomes position i in AppState.imageBitmaps with key i. Its 17 entries fill positions 0
		 * to 16, and position 0 is bg2.
		 */
		public int[] backgroundResIds = new int[]{
				R.drawable.bg2, R.drawable.livewallpaper1, R.drawable.livewallpaper2, R.drawable.livewallpaper3, R.drawable.livewallpaper5, R.drawable.livewallpaper6,
				R.drawable.livewallpaper7, R.drawable.livewallpaper8, R.drawable.livewallpaper9, R.drawable.livewallpaper10, R.drawable.livewallpaper11, R.drawable.livewallpaper12,
				R.drawable.livewallpaper13, R.drawable.livewallpaper14, R.drawable.livewallpaper15, R.drawable.livewallpaper16, R.drawable.livewallpaper17 };
		
		
		/**
		 * Index into ImageSelection.bitmaps of the next slide; reset to 0 in the lifecycle methods
		 * whenever it is past the end of the list.
		 */
		int slideIndex = 0;
		/**
		 * Time of the last slide change, starting at engine construction; the runnable changes the
		 * slide only once intervalMillis has passed since then.
		 */
		long lastChangeTime = System.currentTimeMillis();
		/**
		 * Replaced by a new Handler each time draw runs in select mode; drawFrame uses whichever
		 * one is current to cancel and re-post the runnable.
		 */
		Handler handler = new Handler();
		Runnable slideshowRunnable;
		
		/**
		 * Shared paint whose alpha is set for each bubble before both its photo and its frame are
		 * drawn.
		 */
		Paint p = new Paint();
		/**
		 * Recomputed from AppState.isTouchOn on each touch-down; move and up events set it to
		 * false.
		 */
		boolean screenTouchEnabled = false;
		
		
		
		int[] sparkleResIds = new int[]{
				R.drawable.bubble1, R.drawable.bubble2, R.drawable.bubble3, R.drawable.bubble4, R.drawable.bubble5};
		
		int defaultCount = 1;

		

		/**
		 * Loads everything the first frames need, in a fixed order: screen size, preference flags,
		 * background thumbnails, the single and slideshow backgrounds, the five round bubble
		 * photos, the particle sources and one frame for each frame list. Touch events are turned
		 * on last. No bubbles are created here; drawFrame spawns them once maxBubbles has been
		 * set.
		 */
		@Override
		public void onCreate(final SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			
			// Display size in pixels, used until onSurfaceChanged supplies the surface size.
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			screenHeight = metrics.heightPixels;
			screenWidth = metrics.widthPixels;

			// Preferences file named after the package, private to the app.
			prefs = BubbleMagic.this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			prefsEditor = prefs.edit();
			
			// autowall (default true) turns on select mode, in which draw() cycles through the
			// checked images; when false, the single default image is used. In this block
			// isSingleImageMode is always set to the opposite of isSelectMode.
			if (prefs.getBoolean("autowall", true))
			{
				AppState.isSingleImageMode = false;
				AppState.isSelectMode = true;
			} else {
				AppState.isSelectMode = false;
				AppState.isSingleImageMode = true;
			}
			
			// Both default to true when the keys are missing.
			AppState.isTouchOn = prefs.getBoolean("screen_touch", true);
			AppState.isSoundOn  = prefs.getBoolean("Sound", true);
			// Order matters. getAllData fills AppState.imageBitmaps, which
			// getBackgroundDefaultImage indexes. getBubbleBgImage fills AppState.imagePaths, which
			// the bubble photo loop below reads.
			getAllData();
			SettingsNew.ChangeFlag();
			getBubbleBgImage();
			getBackgroundDefaultImage();
			
			// Rebuilds the slideshow list from scratch with every thumbnail whose checkedStates
			// entry is true, in list order. checkedStates needs an entry for each index of
			// imageBitmaps.
			ImageSelection.bitmaps.clear();
			
			if (AppState.imageBitmaps.size() != 0) {
				for (int i = 0; i < AppState.imageBitmaps.size(); i++) {
					
					if (AppState.checkedStates.get(i)) {
						ImageSelection.bitmaps.add(AppState.imageBitmaps.get(i));
					}
				}
			}

			// With no checked image the bg2 drawable becomes the slideshow background; otherwise
			// the slide at slideIndex, 0 at this point, is used. It is not scaled here;
			// onVisibilityChanged and onSurfaceChanged scale it to the screen.
			if (ImageSelection.bitmaps.size() == 0) {
				backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg2);
			}
			if (ImageSelection.bitmaps.size() != 0) {
				
				backgroundBitmap = ImageSelection.bitmaps.get(slideIndex);
			}
			
			// Read again on every draw call; draw picks its background from AppState.isSelectMode,
			// set above.
			autoWallpaper = prefs.getBoolean("autowall", true);
			

			bubbleBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bubble);			
			
			
			
			// Emptied so that the photos decoded below replace the shared cache rather than add to
			// it.
			AppState.cachedBitmaps.clear();
			// With no stored paths, the bubble photo falls back to the asfal drawable. Otherwise
			// every path is decoded and shrunk to 90 x 90, and files that do not decode are
			// skipped; when none decodes, asfal is used as well.
			if (AppState.imagePaths.size() == 0)
			{
				bubbleBitmap90 = BitmapFactory.decodeResource(getResources(),R.drawable.asfal);
			}
			else
			{
				int randomNumber;
				random = new Random();
				
				// The catch swallows an exception thrown for one path, so the paths after it still
				// load.
				for (int i = 0; i < AppState.imagePaths.size(); i++) {
					try {
						Bitmap temp = BitmapFactory.decodeFile(AppState.imagePaths.get(i));
						if (temp != null) {
							Bitmap temp4 = Bitmap.createScaledBitmap(temp, 90, 90, true);
							AppState.cachedBitmaps.add(temp4);
						}
					} catch (Exception e) {
					}
				}
				if (AppState.cachedBitmaps.size() == 0) {
					bubbleBitmap90 = BitmapFactory.decodeResource(getResources(),R.drawable.asfal);
				} else {
					// Picks one cached photo at random as the base; with 3 cached photos
					// nextInt(3) returns 0, 1 or 2.
					randomNumber = random.nextInt(AppState.cachedBitmaps.size());
					bubbleBitmap90 = AppState.cachedBitmaps.get(randomNumber);
				}
				
			}
			// With no cached photos, every size is scaled from the one rounded 90 x 90 image and
			// rounded again, so all five sets show the same photo; the 150-pixel one is an upscale
			// of the 90-pixel round image.
			if (AppState.cachedBitmaps.size() == 0) {
				bubbleBitmap90 = Bitmap.createScaledBitmap(bubbleBitmap90, 90, 90, true);
				bubbleBitmap90 = getCircleBitmap(bubbleBitmap90);
				mediumBubbleBitmap = Bitmap.createScaledBitmap(bubbleBitmap90, 60, 60, true);
				mediumBubbleBitmap = getCircleBitmap(mediumBubbleBitmap);
				largeBubbleBitmap = Bitmap.createScaledBitmap(bubbleBitmap90, 150, 150, true);
				largeBubbleBitmap = getCircleBitmap(largeBubbleBitmap);
				xlargeBubbleBitmap = Bitmap.createScaledBitmap(bubbleBitmap90, 110, 110, true);
				xlargeBubbleBitmap = getCircleBitmap(xlargeBubbleBitmap);
				bubbleBitmap80 = Bitmap.createScaledBitmap(bubbleBitmap90, 80, 80, true);
				bubbleBitmap80 = getCircleBitmap(bubbleBitmap80);
				
			}
			else
			{
				// Each size draws its own random pick from the cache, independent of the base
				// picked above, so the five sets can show different photos.
				bubbleBitmap90 = Bitmap.createScaledBitmap(AppState.cachedBitmaps.get(random.nextInt(AppState.cachedBitmaps.size())), 90, 90, true);
				bubbleBitmap90 = getCircleBitmap(bubbleBitmap90);
				mediumBubbleBitmap = Bitmap.createScaledBitmap(AppState.cachedBitmaps.get(random.nextInt(AppState.cachedBitmaps.size())), 60, 60, true);
				mediumBubbleBitmap = getCircleBitmap(mediumBubbleBitmap);
				largeBubbleBitmap = Bitmap.createScaledBitmap(AppState.cachedBitmaps.get(random.nextInt(AppState.cachedBitmaps.size())), 150, 150, true);
				largeBubbleBitmap = getCircleBitmap(largeBubbleBitmap);
				xlargeBubbleBitmap = Bitmap.createScaledBitmap(AppState.cachedBitmaps.get(random.nextInt(AppState.cachedBitmaps.size())), 110, 110, true);
				xlargeBubbleBitmap = getCircleBitmap(xlargeBubbleBitmap);
				bubbleBitmap80 = Bitmap.createScaledBitmap(AppState.cachedBitmaps.get(random.nextInt(AppState.cachedBitmaps.size())), 80, 80, true);
				bubbleBitmap80 = getCircleBitmap(bubbleBitmap80);
			}
			
			// Particle sources for sparkle, one per bubble set, all 60 x 60.
			sparkleBitmap1 = BitmapFactory.decodeResource(getResources(),R.drawable.bubble1);
			sparkleBitmap1 = Bitmap.createScaledBitmap(sparkleBitmap1, 60, 60, true);
			sparkleBitmap2 = BitmapFactory.decodeResource(getResources(),R.drawable.bubble2);
			sparkleBitmap2 = Bitmap.createScaledBitmap(sparkleBitmap2, 60, 60, true);
			sparkleBitmap3 = BitmapFactory.decodeResource(getResources(),R.drawable.bubble3);
			sparkleBitmap3 = Bitmap.createScaledBitmap(sparkleBitmap3, 60, 60, true);
			sparkleBitmap4 = BitmapFactory.decodeResource(getResources(),R.drawable.bubble4);
			sparkleBitmap4 = Bitmap.createScaledBitmap(sparkleBitmap4, 60, 60, true);
			sparkleBitmap5 = BitmapFactory.decodeResource(getResources(),R.drawable.bubble5);
			sparkleBitmap5 = Bitmap.createScaledBitmap(sparkleBitmap5, 60, 60, true);
			
			// One frame for each frame list, sized to the number in the list's name; these are the
			// images drawn around each bubble photo.
			tempBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bubble1);
			tempBitmap = Bitmap.createScaledBitmap(tempBitmap, 150, 150, true);
			bubbleImages150.add(tempBitmap);
			tempBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bubble2);
			tempBitmap = Bitmap.createScaledBitmap(tempBitmap, 100, 100, true);
			bubbleImages100.add(tempBitmap);
			tempBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bubble3);
			tempBitmap = Bitmap.createScaledBitmap(tempBitmap, 200, 200, true);
			bubbleImages200.add(tempBitmap);
			tempBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bubble4);
			tempBitmap = Bitmap.createScaledBitmap(tempBitmap, 180, 180, true);
			bubbleImages180.add(tempBitmap);
			tempBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bubble5);
			tempBitmap = Bitmap.createScaledBitmap(tempBitmap, 120, 120, true);
			bubbleImages120.add(tempBitmap);
			
			// Lets onTouchEvent receive touches.
			setTouchEventsEnabled(true);

		}

		
		/**
		 * Runs whenever the wallpaper is shown or hidden and reloads the image state: the single
		 * background, the slideshow list and the scaled current slide, the stored photo paths and
		 * the round photos, and maxBubbles from traffic_mode. It then empties all five bubble
		 * lists, so after every visibility change drawFrame spawns the bubbles afresh from the
		 * bottom edge.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			this.visible = visible;
			
			// getBackgroundDefaultImage indexes AppState.imageBitmaps, which getAllData filled in
			// onCreate.
			getBackgroundDefaultImage();
			
			ImageSelection.bitmaps.clear();
			// With no thumbnails at all, bg2 becomes the slide background; with thumbnails but
			// none checked, backgroundBitmap keeps its previous image and is only scaled again
			// below.
			if (AppState.imageBitmaps.size() != 0)
			{
				for (int i = 0; i < AppState.imageBitmaps.size(); i++) {
					
					if (AppState.checkedStates.get(i)) {
						ImageSelection.bitmaps.add(AppState.imageBitmaps.get(i));
					}
				}
			}
			else
			{
				backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg2);
				
			}
			

			if (ImageSelection.bitmaps.size() != 0) {
				// slideIndex can point past the end if images were unchecked since the last call;
				// with 2 checked images and slideIndex 4, it restarts at 0.
				if (slideIndex >= ImageSelection.bitmaps.size()) {
					slideIndex = 0;
				}
				backgroundBitmap = ImageSelection.bitmaps.get(slideIndex);
			}
			// Scaled to the full screen so draw can paint it at (0, 0).
			backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, screenWidth, screenHeight, true);

			// The stored paths are read again here, so a change made since onCreate is picked up
			// at the next visibility change.
			getBubbleBgImage();
			AppState.cachedBitmaps.clear();
			if (AppState.imagePaths.size() == 0)
			{
				bubbleBitmap90 = BitmapFactory.decodeResource(getResources(),R.drawable.asfal);
			}
			else
			{
				int randomNumber;
				random = new Random();
				for (int i = 0; i < AppState.imagePaths.size(); i++) {

					Bitmap temp = BitmapFactory.decodeFile(AppState.imagePaths.get(i));
					if (temp != null) {
						Bitmap temp4 = Bitmap.createScaledBitmap(temp, 90, 90, true);
						AppState.cachedBitmaps.add(temp4);
					}
				}
				if (AppState.cachedBitmaps.size() == 0) {
					bubbleBitmap90 = BitmapFactory.decodeResource(getResources(),R.drawable.asfal);
				} else {
					randomNumber = random.nextInt(AppState.cachedBitmaps.size());
					bubbleBitmap90 = AppState.cachedBitmaps.get(randomNumber);
				}
				
			}
			// Same size rules as in onCreate, except that in the cached case the 90-pixel photo is
			// the base picked above rather than a fresh random pick.
			if (AppState.cachedBitmaps.size() == 0) {
				bubbleBitmap90 = Bitmap.createScaledBitmap(bubbleBitmap90, 90, 90, true);
				bubbleBitmap90 = getCircleBitmap(bubbleBitmap90);
				mediumBubbleBitmap = Bitmap.createScaledBitmap(bubbleBitmap90, 60, 60, true);
				mediumBubbleBitmap = getCircleBitmap(mediumBubbleBitmap);
				largeBubbleBitmap = Bitmap.createScaledBitmap(bubbleBitmap90, 150, 150, true);
				largeBubbleBitmap = getCircleBitmap(largeBubbleBitmap);
				xlargeBubbleBitmap = Bitmap.createScaledBitmap(bubbleBitmap90, 110, 110, true);
				xlargeBubbleBitmap = getCircleBitmap(xlargeBubbleBitmap);
				bubbleBitmap80 = Bitmap.createScaledBitmap(bubbleBitmap90, 80, 80, true);
				bubbleBitmap80 = getCircleBitmap(bubbleBitmap80);
				
			}
			else
			{
				bubbleBitmap90 = Bitmap.createScaledBitmap(bubbleBitmap90, 90, 90, true);
				bubbleBitmap90 = getCircleBitmap(bubbleBitmap90);
				mediumBubbleBitmap = Bitmap.createScaledBitmap(AppState.cachedBitmaps.get(random.nextInt(AppState.cachedBitmaps.size())), 60, 60, true);
				mediumBubbleBitmap = getCircleBitmap(mediumBubbleBitmap);
				largeBubbleBitmap = Bitmap.createScaledBitmap(AppState.cachedBitmaps.get(random.nextInt(AppState.cachedBitmaps.size())), 150, 150, true);
				largeBubbleBitmap = getCircleBitmap(largeBubbleBitmap);
				xlargeBubbleBitmap = Bitmap.createScaledBitmap(AppState.cachedBitmaps.get(random.nextInt(AppState.cachedBitmaps.size())), 110, 110, true);
				xlargeBubbleBitmap = getCircleBitmap(xlargeBubbleBitmap);
				bubbleBitmap80 = Bitmap.createScaledBitmap(AppState.cachedBitmaps.get(random.nextInt(AppState.cachedBitmaps.size())), 80, 80, true);
				bubbleBitmap80 = getCircleBitmap(bubbleBitmap80);
			}
			
			
			// traffic_mode 0, 1 and 2 give 3, 6 and 9 bubbles per set, up to 45 in all at mode 2.
			// Any other value leaves maxBubbles unchanged, which is 0 on the first call.
			trafficMode = prefs.getInt("traffic_mode", 0);
			if (trafficMode == 0) {
				maxBubbles = 3;
			}
			else if (trafficMode == 1) {
				maxBubbles = 6;
			}
			else if (trafficMode == 2) {
				maxBubbles = 9;
			}
						
						
			// With the lists empty, drawFrame refills them at one bubble per set per frame, each
			// starting at the bottom edge.
			bubblesSmall.clear();
			bubblesMedium.clear();
			bubblesLarge.clear();
			bubblesXLarge.clear();
			bubblesCentered.clear();

		}

		/**
		 * Runs when the surface size or format changes and rebuilds the size-dependent images:
		 * both backgrounds scaled to the new size, the round bubble photos and the particle
		 * sources. It also adds one more frame to each frame list. Unlike onVisibilityChanged it
		 * neither reads the stored photo paths again nor clears the bubble lists, so existing
		 * bubbles keep their positions.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// The surface size replaces the display metrics read in onCreate, and both backgrounds
			// are scaled to it. random.nextInt(screenWidth) during spawning needs it to be above 0.
			surfaceWidth = width;
			surfaceHeight = height;
			screenHeight = height;
			screenWidth = width;
			getBackgroundDefaultImage();
			
			// Same slideshow rebuild as in onVisibilityChanged, with the same reset of slideIndex.
			ImageSelection.bitmaps.clear();
			
			
			
			if (AppState.imageBitmaps.size() != 0) {
				for (int i = 0; i < AppState.imageBitmaps.size(); i++) {
					
					if (AppState.checkedStates.get(i)) {
						ImageSelection.bitmaps.add(AppState.imageBitmaps.get(i));
					}
				}
			}
			if (ImageSelection.bitmaps.size() == 0) {
				backgroundBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bg2);
			}
			if (ImageSelection.bitmaps.size() != 0) {
				if (slideIndex >= ImageSelection.bitmaps.size()) {
					slideIndex = 0;
				}
				backgroundBitmap = ImageSelection.bitmaps.get(slideIndex);
				
			}
			backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, screenWidth,screenHeight, true);
			
			
			// Uses the paths last read by getBubbleBgImage. The photo cache is emptied only when
			// there are paths; with none, it keeps whatever the last load left in it, and the size
			// branch below follows that content.
			if (AppState.imagePaths.size() == 0)
			{
				bubbleBitmap90 = BitmapFactory.decodeResource(getResources(),R.drawable.asfal);
			}
			else
			{
				int randomNumber;
				random = new Random();
				AppState.cachedBitmaps.clear();
				for (int i = 0; i < AppState.imagePaths.size(); i++) {
					try {
						Bitmap temp = BitmapFactory.decodeFile(AppState.imagePaths.get(i));
						if (temp != null) {
							Bitmap temp4 = Bitmap.createScaledBitmap(temp, 90, 90, true);
							AppState.cachedBitmaps.add(temp4);
						}
					} catch (Exception e) {
						
					}
				}
				if (AppState.cachedBitmaps.size() == 0) {
					bubbleBitmap90 = BitmapFactory.decodeResource(getResources(),R.drawable.asfal);
				} else {
					randomNumber = random.nextInt(AppState.cachedBitmaps.size());
					bubbleBitmap90 = AppState.cachedBitmaps.get(randomNumber);
				}
				
			}
			if (AppState.cachedBitmaps.size() == 0) {
				bubbleBitmap90 = Bitmap.createScaledBitmap(bubbleBitmap90, 90, 90, true);
				bubbleBitmap90 = getCircleBitmap(bubbleBitmap90);
				mediumBubbleBitmap = Bitmap.createScaledBitmap(bubbleBitmap90, 60, 60, true);
				mediumBubbleBitmap = getCircleBitmap(mediumBubbleBitmap);
				largeBubbleBitmap = Bitmap.createScaledBitmap(bubbleBitmap90, 150, 150, true);
				largeBubbleBitmap = getCircleBitmap(largeBubbleBitmap);
				xlargeBubbleBitmap = Bitmap.createScaledBitmap(bubbleBitmap90, 110, 110, true);
				xlargeBubbleBitmap = getCircleBitmap(xlargeBubbleBitmap);
				
				bubbleBitmap80 = Bitmap.createScaledBitmap(bubbleBitmap90, 80, 80, true);
				bubbleBitmap80 = getCircleBitmap(bubbleBitmap80);
				
			}
			else
			{
				// As in onVisibilityChanged, the 90-pixel photo comes from the base pick and the
				// other sizes from fresh random picks.
				bubbleBitmap90 = Bitmap.createScaledBitmap(bubbleBitmap90, 90, 90, true);
				bubbleBitmap90 = getCircleBitmap(bubbleBitmap90);
				mediumBubbleBitmap = Bitmap.createScaledBitmap(AppState.cachedBitmaps.get(random.nextInt(AppState.cachedBitmaps.size())), 60, 60, true);
				mediumBubbleBitmap = getCircleBitmap(mediumBubbleBitmap);
				largeBubbleBitmap = Bitmap.createScaledBitmap(AppState.cachedBitmaps.get(random.nextInt(AppState.cachedBitmaps.size())), 150, 150, true);
				largeBubbleBitmap = getCircleBitmap(largeBubbleBitmap);
				xlargeBubbleBitmap = Bitmap.createScaledBitmap(AppState.cachedBitmaps.get(random.nextInt(AppState.cachedBitmaps.size())), 110, 110, true);
				xlargeBubbleBitmap = getCircleBitmap(xlargeBubbleBitmap);
				bubbleBitmap80 = Bitmap.createScaledBitmap(AppState.cachedBitmaps.get(random.nextInt(AppState.cachedBitmaps.size())), 80, 80, true);
				bubbleBitmap80 = getCircleBitmap(bubbleBitmap80);
			}
			
			sparkleBitmap1 = BitmapFactory.decodeResource(getResources(),R.drawable.bubble1);
			sparkleBitmap1 = Bitmap.createScaledBitmap(sparkleBitmap1, 60, 60, true);
			sparkleBitmap2 = BitmapFactory.decodeResource(getResources(),R.drawable.bubble2);
			sparkleBitmap2 = Bitmap.createScaledBitmap(sparkleBitmap2, 60, 60, true);
			sparkleBitmap3 = BitmapFactory.decodeResource(getResources(),R.drawable.bubble3);
			sparkleBitmap3 = Bitmap.createScaledBitmap(sparkleBitmap3, 60, 60, true);
			sparkleBitmap4 = BitmapFactory.decodeResource(getResources(),R.drawable.bubble4);
			sparkleBitmap4 = Bitmap.createScaledBitmap(sparkleBitmap4, 60, 60, true);
			sparkleBitmap5 = BitmapFactory.decodeResource(getResources(),R.drawable.bubble5);
			sparkleBitmap5 = Bitmap.createScaledBitmap(sparkleBitmap5, 60, 60, true);
			
			// Each call adds another frame to each list; every entry of one list comes from the
			// same drawable at the same size.
			tempBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bubble1);
			tempBitmap = Bitmap.createScaledBitmap(tempBitmap, 150, 150, true);
			bubbleImages150.add(tempBitmap);
			tempBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bubble2);
			tempBitmap = Bitmap.createScaledBitmap(tempBitmap, 100, 100, true);
			bubbleImages100.add(tempBitmap);
			tempBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bubble3);
			tempBitmap = Bitmap.createScaledBitmap(tempBitmap, 200, 200, true);
			bubbleImages200.add(tempBitmap);
			tempBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bubble4);
			tempBitmap = Bitmap.createScaledBitmap(tempBitmap, 180, 180, true);
			bubbleImages180.add(tempBitmap);
			tempBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bubble5);
			tempBitmap = Bitmap.createScaledBitmap(tempBitmap, 120, 120, true);
	        bubbleImages120.add(tempBitmap);

		}

		/**
		 * Paints one frame onto canvas: the background, then each of the five sets in turn. Each
		 * bubble is moved by its increments first, then drawn, photo first and frame on top. In
		 * select mode it also refreshes the slideshow period and schedules the slide-change check.
		 * Each set is walked from last to first, so earlier-added bubbles end up over later ones,
		 * and the Centered set is painted over the other four.
		 */
		public void draw(Canvas canvas){
			autoWallpaper = prefs.getBoolean("autowall", true);
			Bitmap backgroundtemp = defaultBackground;
			// Outside select mode, the single image chosen in getBackgroundDefaultImage is drawn.
			if (AppState.isSelectMode) 
			{
				
				// time_delays 0 to 4 map to 10 s, 30 s, 1 min, 2 min and 5 min between slides.
				int timeDelay = prefs.getInt("time_delays", 0);
				if (timeDelay == 0) {
					intervalMillis = 10000;
				}
				
				if (timeDelay == 1)
				{
					intervalMillis = 30000;
				}
				if (timeDelay == 2)
				{
					intervalMillis = 60000;
				}
				if (timeDelay == 3)
				{
					intervalMillis = 120000;
				}
				if (timeDelay == 4)
				{
					intervalMillis = 300000;
				}
				
				
				// A new Handler and a new Runnable are made on each frame in select mode. The
				// runnable only compares the clock with lastChangeTime, so running it on every
				// frame still changes the slide at most once per intervalMillis.
				handler = new Handler();
				slideshowRunnable = new Runnable() {
					@Override
					public void run() {

						currentTime = System.currentTimeMillis();
						// Example: with intervalMillis 30000 and lastChangeTime 1000, the slide
						// changes on the first run at or after 31000, and that run's time becomes
						// the new lastChangeTime.
						if (currentTime >= lastChangeTime + intervalMillis) {
							lastChangeTime = currentTime;
							if (ImageSelection.bitmaps.size() != 0)
							{
								// Shows the image at slideIndex, then advances, going back to 0 at
								// the end. With 3 checked images and slideIndex 0, successive
								// changes show images 0, 1, 2, 0 while slideIndex goes to 1, 2, 0,
								// 1.
								backgroundBitmap = ImageSelection.bitmaps.get(slideIndex);							
								backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, screenWidth, screenHeight, true);
								
								slideIndex++;
								if (slideIndex == ImageSelection.bitmaps.size()) {
									slideIndex = 0;
								}
							}

						}
					}
				};

				// drawFrame's finally block cancels this post if it has not run yet, and re-posts
				// the same runnable 40 ms later while the wallpaper is visible.
				handler.postDelayed(slideshowRunnable, 1);
				backgroundtemp = backgroundBitmap;


			}
			// Outside select mode backgroundtemp is still defaultBackground; in select mode it is
			// the current slide.
			canvas.drawBitmap(backgroundtemp, 0, 0, null);
			
			// The photo is drawn offset so it sits centred in its frame: a 150-pixel frame and a
			// 90-pixel photo give (150 - 90) / 2 = 30.
			for(int bSmall = bubblesSmall.size()-1; bSmall >=0; bSmall--){
				bubblesSmall.get(bSmall).setY(bubblesSmall.get(bSmall).getY() + bubblesSmall.get(bSmall).getY_inc());
				bubblesSmall.get(bSmall).setX(bubblesSmall.get(bSmall).getX() + bubblesSmall.get(bSmall).getX_inc());
				p.setAlpha(bubblesSmall.get(bSmall).getAlpha());
				canvas.drawBitmap(bubbleBitmap90, bubblesSmall.get(bSmall).getX()+30.0f, bubblesSmall.get(bSmall).getY()+30.0f, p);
				canvas.drawBitmap(bubblesSmall.get(bSmall).getBitmap(), bubblesSmall.get(bSmall).getX(), bubblesSmall.get(bSmall).getY(), p);
				// A bubble is recycled to a random x at the bottom only once it has risen more
				// than the photo's width above the top edge. A bubble moving down is recycled to
				// the top once it has passed the bottom edge, which it does on its first step.
				if(bubblesSmall.get(bSmall).getY() < 0-bubbleBitmap90.getWidth()){
					bubblesSmall.get(bSmall).setX(random.nextInt(screenWidth));
					bubblesSmall.get(bSmall).setY(screenHeight);
				}
				else if(bubblesSmall.get(bSmall).getY() > screenHeight){
					bubblesSmall.get(bSmall).setX(random.nextInt(screenWidth));
					bubblesSmall.get(bSmall).setY(0-bubbleBitmap90.getWidth());
				}
			}

			// Medium: 100-pixel frame and 60-pixel photo, offset (100 - 60) / 2 = 20. Wrap-around
			// uses the photo width, as for the small set.
			for(int bMedium = bubblesMedium.size()-1; bMedium >=0; bMedium--){
				bubblesMedium.get(bMedium).setY(bubblesMedium.get(bMedium).getY() + bubblesMedium.get(bMedium).getY_inc());
				bubblesMedium.get(bMedium).setX(bubblesMedium.get(bMedium).getX() + bubblesMedium.get(bMedium).getX_inc());
				p.setAlpha(bubblesMedium.get(bMedium).getAlpha());
				canvas.drawBitmap(mediumBubbleBitmap, bubblesMedium.get(bMedium).getX()+20.0f, bubblesMedium.get(bMedium).getY()+20.0f, p);
				canvas.drawBitmap(bubblesMedium.get(bMedium).getBitmap(), bubblesMedium.get(bMedium).getX(), bubblesMedium.get(bMedium).getY(), p);
				if(bubblesMedium.get(bMedium).getY() < 0-mediumBubbleBitmap.getWidth()){
					bubblesMedium.get(bMedium).setX(random.nextInt(screenWidth));
					bubblesMedium.get(bMedium).setY(screenHeight);
				}
				else if(bubblesMedium.get(bMedium).getY() > screenHeight){
					bubblesMedium.get(bMedium).setX(random.nextInt(screenWidth));
					bubblesMedium.get(bMedium).setY(0-mediumBubbleBitmap.getWidth());
				}
			}

			// Large: 200-pixel frame and 150-pixel photo, offset (200 - 150) / 2 = 25.
			for(int bLarge = bubblesLarge.size()-1; bLarge >=0; bLarge--){
				bubblesLarge.get(bLarge).setY(bubblesLarge.get(bLarge).getY() + bubblesLarge.get(bLarge).getY_inc());
				bubblesLarge.get(bLarge).setX(bubblesLarge.get(bLarge).getX() + bubblesLarge.get(bLarge).getX_inc());
				p.setAlpha(bubblesLarge.get(bLarge).getAlpha());
				canvas.drawBitmap(largeBubbleBitmap, bubblesLarge.get(bLarge).getX()+25.0f, bubblesLarge.get(bLarge).getY()+25.0f, p);
				canvas.drawBitmap(bubblesLarge.get(bLarge).getBitmap(), bubblesLarge.get(bLarge).getX(), bubblesLarge.get(bLarge).getY(), p);
				if(bubblesLarge.get(bLarge).getY() < 0-largeBubbleBitmap.getWidth()){
					bubblesLarge.get(bLarge).setX(random.nextInt(screenWidth));
					bubblesLarge.get(bLarge).setY(screenHeight);
				}
				else if(bubblesLarge.get(bLarge).getY() > screenHeight){
					bubblesLarge.get(bLarge).setX(random.nextInt(screenWidth));
					bubblesLarge.get(bLarge).setY(0-largeBubbleBitmap.getWidth());
				}
			}

			// XLarge: 180-pixel frame and 110-pixel photo, offset (180 - 110) / 2 = 35.
			for(int bXLarge = bubblesXLarge.size()-1; bXLarge >=0; bXLarge--){
				bubblesXLarge.get(bXLarge).setY(bubblesXLarge.get(bXLarge).getY() + bubblesXLarge.get(bXLarge).getY_inc());
				bubblesXLarge.get(bXLarge).setX(bubblesXLarge.get(bXLarge).getX() + bubblesXLarge.get(bXLarge).getX_inc());
				p.setAlpha(bubblesXLarge.get(bXLarge).getAlpha());
				canvas.drawBitmap(xlargeBubbleBitmap, bubblesXLarge.get(bXLarge).getX()+35.0f, bubblesXLarge.get(bXLarge).getY()+35.0f, p);
				canvas.drawBitmap(bubblesXLarge.get(bXLarge).getBitmap(), bubblesXLarge.get(bXLarge).getX(), bubblesXLarge.get(bXLarge).getY(), p);
				if(bubblesXLarge.get(bXLarge).getY() < 0-xlargeBubbleBitmap.getWidth()){
					bubblesXLarge.get(bXLarge).setX(random.nextInt(screenWidth));
					bubblesXLarge.get(bXLarge).setY(screenHeight);
				}
				else if(bubblesXLarge.get(bXLarge).getY() > screenHeight){
					bubblesXLarge.get(bXLarge).setX(random.nextInt(screenWidth));
					bubblesXLarge.get(bXLarge).setY(0-xlargeBubbleBitmap.getWidth());
				}
			}

			
			// Centered: 120-pixel frame and 80-pixel photo, offset (120 - 80) / 2 = 20.
			for(int bCentered = bubblesCentered.size()-1; bCentered >=0; bCentered--){
				bubblesCentered.get(bCentered).setY(bubblesCentered.get(bCentered).getY() + bubblesCentered.get(bCentered).getY_inc());
				bubblesCentered.get(bCentered).setX(bubblesCentered.get(bCentered).getX() + bubblesCentered.get(bCentered).getX_inc());
				p.setAlpha(bubblesCentered.get(bCentered).getAlpha());
				canvas.drawBitmap(bubbleBitmap80, bubblesCentered.get(bCentered).getX()+20.0f, bubblesCentered.get(bCentered).getY()+20.0f, p);
				canvas.drawBitmap(bubblesCentered.get(bCentered).getBitmap(), bubblesCentered.get(bCentered).getX(), bubblesCentered.get(bCentered).getY(), p);
				if(bubblesCentered.get(bCentered).getY() < 0 - bubbleBitmap80.getWidth()){
					bubblesCentered.get(bCentered).setX(random.nextInt(screenWidth));
					bubblesCentered.get(bCentered).setY(screenHeight);
				}
				else if(bubblesCentered.get(bCentered).getY() > screenHeight){
					bubblesCentered.get(bCentered).setX(random.nextInt(screenWidth));
					bubblesCentered.get(bCentered).setY(0-bubbleBitmap80.getWidth());
				}
			}
			
			
		}

		@Override
		protected void iteration() {
			super.iteration();
		}
		
		
		
		/**
		 * Draws one frame while holding the surface lock, then tops up the bubble sets and re-arms
		 * the slideshow check. Drawing happens only if a canvas was obtained, but spawning runs
		 * either way. At most one bubble per set is added per call, so once maxBubbles is 6, an
		 * empty set is full after 6 calls.
		 */
		@Override
		protected void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;
			try {
				c = holder.lockCanvas();
				// lockCanvas can return null; then nothing is drawn or posted, but the spawning
				// below still runs.
				if (c != null) {
					draw(c);
					drawHeart(c);
				}

				
				// A fresh Random on each frame; draw above has already run with the previous one.
				random = new Random();
				int r;
				
				// Small bubbles: r picks one of five motions. r 0 and 1 rise, 5 to 7 or 6 to 8
				// pixels per frame; r 2 to 4 fall, 5 to 7 or 6 to 8. The x step is 0 or 1 pixel.
				// Example: r 0 with nextInt(2) 1 and nextInt(3) 2 gives x step -1 and y step -7.
				// All start at the bottom edge, so falling ones are moved to the top on their
				// first draw.
				if(bubblesSmall.size()<maxBubbles){
					newBubble = new Bubble();
					newBubble.setX(random.nextInt(screenWidth));
					newBubble.setY(screenHeight);
					newBubble.setYstart(screenHeight);
					r = random.nextInt(5);
					if (r == 0) {
						newBubble.setX_inc(random.nextInt(2) * -1);
						newBubble.setY_inc((random.nextInt(3)+5)* -1);
					}
					else if (r == 1) {
						newBubble.setX_inc(random.nextInt(2));
						newBubble.setY_inc((random.nextInt(3)+6)* -1);
					}
					else if (r == 2) {
						newBubble.setX_inc(random.nextInt(2) * -1);
						newBubble.setY_inc((random.nextInt(3)+5)* 1);
					}
					else if (r == 3) {
						newBubble.setX_inc(random.nextInt(2));
						newBubble.setY_inc((random.nextInt(3)+5)* 1);
					}
					else {
						newBubble.setX_inc(-random.nextInt(2));
						newBubble.setY_inc((random.nextInt(3)+6)* 1);
					}
					newBubble.setYstart(newBubble.getY());
					// Alpha from 240 to 249, so bubbles are nearly opaque.
					newBubble.setAlpha(random.nextInt(10) + 240);
					newBubble.setBitmap(bubbleImages150.get(random.nextInt(bubbleImages150.size())));
					bubblesSmall.add(newBubble);
				}

				// The medium, large, xlarge and centered sets use the same scheme, except that for
				// r 0 to 3 the x step is 1 or 2 pixels instead of 0 or 1.
				if(bubblesMedium.size()<maxBubbles){
					newBubble = new Bubble();
					newBubble.setX(random.nextInt(screenWidth));
					newBubble.setY(screenHeight);
					newBubble.setYstart(screenHeight);
					r = random.nextInt(5);
					if (r == 0) {
						newBubble.setX_inc((random.nextInt(2)+1) * -1);
						newBubble.setY_inc((random.nextInt(3)+5)* -1);
					}
					else if (r == 1) {
						newBubble.setX_inc(random.nextInt(2)+1);
						newBubble.setY_inc((random.nextInt(3)+6)* -1);
					}
					else if (r == 2) {
						newBubble.setX_inc((random.nextInt(2)+1) * -1);
						newBubble.setY_inc((random.nextInt(3)+5)* 1);
					}
					else if (r == 3) {
						newBubble.setX_inc(random.nextInt(2)+1);
						newBubble.setY_inc((random.nextInt(3)+5)* 1);
					}
					else {
						newBubble.setX_inc(-random.nextInt(2));
						newBubble.setY_inc((random.nextInt(3)+6)* 1);
					}
					newBubble.setYstart(newBubble.getY());
					newBubble.setAlpha(random.nextInt(10) + 240);
					newBubble.setBitmap(bubbleImages100.get(random.nextInt(bubbleImages100.size())));
					bubblesMedium.add(newBubble);
				}
				
				if(bubblesLarge.size()<maxBubbles){
					newBubble = new Bubble();
					newBubble.setX(random.nextInt(screenWidth));
					newBubble.setY(screenHeight);
					newBubble.setYstart(screenHeight);
					r = random.nextInt(5);
					if (r == 0) {
						newBubble.setX_inc((random.nextInt(2)+1) * -1);
						newBubble.setY_inc((random.nextInt(3)+5)* -1);
					}
					else if (r == 1) {
						newBubble.setX_inc(random.nextInt(2)+1);
						newBubble.setY_inc((random.nextInt(3)+6)* -1);
					}
					else if (r == 2) {
						newBubble.setX_inc((random.nextInt(2)+1) * -1);
						newBubble.setY_inc((random.nextInt(3)+5)* 1);
					}
					else if (r == 3) {
						newBubble.setX_inc(random.nextInt(2)+1);
						newBubble.setY_inc((random.nextInt(3)+5)* 1);
					}
					else {
						newBubble.setX_inc(-random.nextInt(2));
						newBubble.setY_inc((random.nextInt(3)+6)* 1);
					}
					newBubble.setYstart(newBubble.getY());
					newBubble.setAlpha(random.nextInt(10) + 240);
					newBubble.setBitmap(bubbleImages200.get(random.nextInt(bubbleImages200.size())));
					bubblesLarge.add(newBubble);
				}
				

				if(bubblesXLarge.size()<maxBubbles){
					newBubble = new Bubble();
					newBubble.setX(random.nextInt(screenWidth));
					newBubble.setY(screenHeight);
					newBubble.setYstart(screenHeight);
					r = random.nextInt(5);
					if (r == 0) {
						newBubble.setX_inc((random.nextInt(2)+1) * -1);
						newBubble.setY_inc((random.nextInt(3)+5)* -1);
					}
					else if (r == 1) {
						newBubble.setX_inc(random.nextInt(2)+1);
						newBubble.setY_inc((random.nextInt(3)+6)* -1);
					}
					else if (r == 2) {
						newBubble.setX_inc((random.nextInt(2)+1) * -1);
						newBubble.setY_inc((random.nextInt(3)+5)* 1);
					}
					else if (r == 3) {
						newBubble.setX_inc(random.nextInt(2)+1);
						newBubble.setY_inc((random.nextInt(3)+5)* 1);
					}
					else {
						newBubble.setX_inc(-random.nextInt(2));
						newBubble.setY_inc((random.nextInt(3)+6)* 1);
					}
					newBubble.setYstart(newBubble.getY());
					newBubble.setAlpha(random.nextInt(10) + 240);
					newBubble.setBitmap(bubbleImages180.get(random.nextInt(bubbleImages180.size())));
					bubblesXLarge.add(newBubble);
				}
				
				if(bubblesCentered.size()<maxBubbles){
					newBubble = new Bubble();
					newBubble.setX(random.nextInt(screenWidth));
					newBubble.setY(screenHeight);
					newBubble.setYstart(screenHeight);
					r = random.nextInt(5);
					if (r == 0) {
						newBubble.setX_inc((random.nextInt(2)+1) * -1);
						newBubble.setY_inc((random.nextInt(3)+5)* -1);
					}
					else if (r == 1) {
						newBubble.setX_inc(random.nextInt(2)+1);
						newBubble.setY_inc((random.nextInt(3)+6)* -1);
					}
					else if (r == 2) {
						newBubble.setX_inc((random.nextInt(2)+1) * -1);
						newBubble.setY_inc((random.nextInt(3)+5)* 1);
					}
					else if (r == 3) {
						newBubble.setX_inc(random.nextInt(2)+1);
						newBubble.setY_inc((random.nextInt(3)+5)* 1);
					}
					else {
						newBubble.setX_inc(-random.nextInt(2));
						newBubble.setY_inc((random.nextInt(3)+6)* 1);
					}
					newBubble.setYstart(newBubble.getY());
					newBubble.setAlpha(random.nextInt(10) + 240);
					newBubble.setBitmap(bubbleImages120.get(random.nextInt(bubbleImages120.size())));
					bubblesCentered.add(newBubble);
				}
				
				
			}
			finally {
				// Posting the canvas releases the lock taken above; an IllegalArgumentException
				// from it is printed, not rethrown.
				if (c != null) {
					try {
						holder.unlockCanvasAndPost(c);
					} catch (IllegalArgumentException ex) {
						ex.printStackTrace();
					}
				}
				// Cancels any pending post of the slideshow check and, while visible, schedules it
				// 40 ms ahead, so the check keeps running between frames.
				handler.removeCallbacks(slideshowRunnable);
				if (visible) {
					handler.postDelayed(slideshowRunnable, 40);
				}
			}

		}
		
		/**
		 * Moves and draws every touch particle, one list at a time, and drops each one that has
		 * risen fully past the top edge. Each list is locked while it is walked.
		 */
		public void drawHeart(Canvas canvas) {
			
			synchronized (sparkles20) {
				// remove(sH--) removes the particle at sH and steps the index back, so the next
				// pass reads the particle that moved into that slot; with 3 particles and slot 1
				// removed, the loop goes on with the former slot 2, now slot 1.
				for (int sH = 0; sH < sparkles20.size(); sH++) {
					sparkles20.get(sH).setY2(sparkles20.get(sH).getY2() + sparkles20.get(sH).getY_inc2());
					sparkles20.get(sH).setX2(sparkles20.get(sH).getX2() + sparkles20.get(sH).getX_inc2());
					canvas.drawBitmap(sparkles20.get(sH).getBitmap(), sparkles20.get(sH).getX2(), sparkles20.get(sH).getY2(), null);
					// Once a particle has risen past the top edge it is dropped, with its bitmap.
					if (sparkles20.get(sH).getY2() < 0 - sparkles20.get(sH).getBitmap().getHeight()) {
						sparkles20.remove(sH--);
					}
				}
			}
			
			// The other seven lists follow the same rule.
			synchronized (sparkles10) {
				for (int sH = 0; sH < sparkles10.size(); sH++) {
					sparkles10.get(sH).setY2(sparkles10.get(sH).getY2() + sparkles10.get(sH).getY_inc2());
					sparkles10.get(sH).setX2(sparkles10.get(sH).getX2() + sparkles10.get(sH).getX_inc2());
					canvas.drawBitmap(sparkles10.get(sH).getBitmap(), sparkles10.get(sH).getX2(), sparkles10.get(sH).getY2(), null);
					if (sparkles10.get(sH).getY2() < 0 - sparkles10.get(sH).getBitmap().getHeight()) {
						sparkles10.remove(sH--);
					}
				}
			}
			
			synchronized (sparkles55) {
				for (int sH = 0; sH < sparkles55.size(); sH++) {
					sparkles55.get(sH).setY2(sparkles55.get(sH).getY2() + sparkles55.get(sH).getY_inc2());
					sparkles55.get(sH).setX2(sparkles55.get(sH).getX2() + sparkles55.get(sH).getX_inc2());
					canvas.drawBitmap(sparkles55.get(sH).getBitmap(), sparkles55.get(sH).getX2(), sparkles55.get(sH).getY2(), null);
					if (sparkles55.get(sH).getY2() < 0 - sparkles55.get(sH).getBitmap().getHeight()) {
						sparkles55.remove(sH--);
					}
				}
			}
			
			synchronized (sparkles25) {
				for (int sH = 0; sH < sparkles25.size(); sH++) {
					sparkles25.get(sH).setY2(sparkles25.get(sH).getY2() + sparkles25.get(sH).getY_inc2());
					sparkles25.get(sH).setX2(sparkles25.get(sH).getX2() + sparkles25.get(sH).getX_inc2());
					canvas.drawBitmap(sparkles25.get(sH).getBitmap(), sparkles25.get(sH).getX2(), sparkles25.get(sH).getY2(), null);
					if (sparkles25.get(sH).getY2() < 0 - sparkles25.get(sH).getBitmap().getHeight()) {
						sparkles25.remove(sH--);
					}
				}
			}
			
			synchronized (sparkles15) {
				for (int sH = 0; sH < sparkles15.size(); sH++) {
					sparkles15.get(sH).setY2(sparkles15.get(sH).getY2() + sparkles15.get(sH).getY_inc2());
					sparkles15.get(sH).setX2(sparkles15.get(sH).getX2() + sparkles15.get(sH).getX_inc2());
					canvas.drawBitmap(sparkles15.get(sH).getBitmap(), sparkles15.get(sH).getX2(), sparkles15.get(sH).getY2(), null);
					if (sparkles15.get(sH).getY2() < 0 - sparkles15.get(sH).getBitmap().getHeight()) {
						sparkles15.remove(sH--);
					}
				}
			}
			
			synchronized (sparkles40) {
				for (int sH = 0; sH < sparkles40.size(); sH++) {
					sparkles40.get(sH).setY2(sparkles40.get(sH).getY2() + sparkles40.get(sH).getY_inc2());
					sparkles40.get(sH).setX2(sparkles40.get(sH).getX2() + sparkles40.get(sH).getX_inc2());
					canvas.drawBitmap(sparkles40.get(sH).getBitmap(), sparkles40.get(sH).getX2(), sparkles40.get(sH).getY2(), null);
					if (sparkles40.get(sH).getY2() < 0 - sparkles40.get(sH).getBitmap().getHeight()) {
						sparkles40.remove(sH--);
					}
				}
			}
			
			synchronized (sparkles35) {
				for (int sH = 0; sH < sparkles35.size(); sH++) {
					sparkles35.get(sH).setY2(sparkles35.get(sH).getY2() + sparkles35.get(sH).getY_inc2());
					sparkles35.get(sH).setX2(sparkles35.get(sH).getX2() + sparkles35.get(sH).getX_inc2());
					canvas.drawBitmap(sparkles35.get(sH).getBitmap(), sparkles35.get(sH).getX2(), sparkles35.get(sH).getY2(), null);
					if (sparkles35.get(sH).getY2() < 0 - sparkles35.get(sH).getBitmap().getHeight()) {
						sparkles35.remove(sH--);
					}
				}
			}
			
			synchronized (sparkles30) {
				for (int sH = 0; sH < sparkles30.size(); sH++) {
					sparkles30.get(sH).setY2(sparkles30.get(sH).getY2() + sparkles30.get(sH).getY_inc2());
					sparkles30.get(sH).setX2(sparkles30.get(sH).getX2() + sparkles30.get(sH).getX_inc2());
					canvas.drawBitmap(sparkles30.get(sH).getBitmap(), sparkles30.get(sH).getX2(), sparkles30.get(sH).getY2(), null);
					if (sparkles30.get(sH).getY2() < 0 - sparkles30.get(sH).getBitmap().getHeight()) {
						sparkles30.remove(sH--);
					}
				}
			}
			
		}

		/**
		 * Only forwards to the base class; draw paints the background at (0, 0) whatever the page
		 * offset.
		 */
		@Override
		public void	onOffsetsChanged(float xOffset, float yOffset,float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}
		
		
		/**
		 * Adds a burst at the last touch-down point: two particles in each of eight sizes (30, 55,
		 * 40, 35, 15, 25, 20 and 10 pixels), 16 in all. Each particle gets its own scaled copy of
		 * the source, drifts 1 pixel left or right per frame and rises 18 to 20 pixels per frame.
		 * sType picks the source and onTouchEvent passes 1 for small, 2 medium, 3 large, 4 xlarge
		 * and 5 centered; only 1 to 5 set sparkleSource.
		 */
		public void sparkle(int sType) {
			int sAmount;
			
			Bitmap sparkleSource = null;
			if (sType == 1) {
				sparkleSource = sparkleBitmap1;
			}
			if (sType == 2) {
				sparkleSource = sparkleBitmap2;
			}
			if (sType == 3) {
				sparkleSource = sparkleBitmap3;
			}
			if (sType == 4) {
				sparkleSource = sparkleBitmap4;
			}
			if (sType == 5) {
				sparkleSource = sparkleBitmap5;
			}

			sAmount = 2;

			for (int i = 0; i < sAmount; i++) {
				newParticle = new Sparkle();
				newParticle.setBitmap(Bitmap.createScaledBitmap(sparkleSource, 30, 30, true));
				newParticle.setX2(touchX);
				newParticle.setY2(touchY);
				newParticle.setX_inc2(-1);
				// Example: from touchY 1000 at 19 pixels per frame, a 30-pixel particle first has
				// y below -30 after 55 frames, and drawHeart then drops it.
				newParticle.setY_inc2((random.nextInt(3) + 18) * -1);
				sparkles30.add(newParticle);
			}

			for (int i = 0; i < sAmount; i++) {
				newParticle = new Sparkle();
				newParticle.setBitmap(Bitmap.createScaledBitmap(sparkleSource, 55, 55, true));
				newParticle.setX2(touchX);
				newParticle.setY2(touchY);
				newParticle.setX_inc2(1);
				newParticle.setY_inc2((random.nextInt(3) + 18) * -1);
				sparkles55.add(newParticle);
			}

			for (int i = 0; i < sAmount; i++) {
				newParticle = new Sparkle();
				newParticle.setBitmap(Bitmap.createScaledBitmap(sparkleSource, 40, 40, true));
				newParticle.setX2(touchX);
				newParticle.setY2(touchY);
				newParticle.setX_inc2(1);
				newParticle.setY_inc2((random.nextInt(3) + 18) * -1);
				sparkles40.add(newParticle);
			}

			for (int i = 0; i < sAmount; i++) {
				newParticle = new Sparkle();
				newParticle.setBitmap(Bitmap.createScaledBitmap(sparkleSource, 35, 35, true));
				newParticle.setX2(touchX);
				newParticle.setY2(touchY);
				newParticle.setX_inc2(8);
				newParticle.setX_inc2(-1);
				newParticle.setY_inc2((random.nextInt(3) + 18) * -1);
				sparkles35.add(newParticle);
			}

			for (int i = 0; i < sAmount; i++) {
				newParticle = new Sparkle();
				newParticle.setBitmap(Bitmap.createScaledBitmap(sparkleSource, 15, 15, true));
				newParticle.setX2(touchX);
				newParticle.setY2(touchY);
				newParticle.setX_inc2(1);
				newParticle.setY_inc2((random.nextInt(3) + 18) * -1);
				sparkles15.add(newParticle);
			}

			for (int i = 0; i < sAmount; i++) {
				newParticle = new Sparkle();
				newParticle.setBitmap(Bitmap.createScaledBitmap(sparkleSource, 25, 25, true));
				newParticle.setX2(touchX);
				newParticle.setY2(touchY);
				newParticle.setX_inc2(1);
				newParticle.setY_inc2((random.nextInt(3) + 18) * -1);
				newParticle.setAlpha(220);
				sparkles25.add(newParticle);
			}

			
			for (int i = 0; i < sAmount; i++) {
				newParticle = new Sparkle();
				newParticle.setBitmap(Bitmap.createScaledBitmap(sparkleSource, 20, 20, true));
				newParticle.setX2(touchX);
				newParticle.setY2(touchY);
				newParticle.setX_inc2(-1);
				newParticle.setY_inc2((random.nextInt(3) + 18) * -1);
				sparkles20.add(newParticle);
			}
			
			
			for (int i = 0; i < sAmount; i++) {
				newParticle = new Sparkle();
				newParticle.setBitmap(Bitmap.createScaledBitmap(sparkleSource, 10, 10,true));
				newParticle.setX2(touchX);
				newParticle.setY2(touchY);
				newParticle.setX_inc2(1);
				newParticle.setY_inc2((random.nextInt(3) + 18) * -1);
				sparkles10.add(newParticle);
				
			}
		}
		
		 
		/**
		 * On a touch-down, when popping is on, every bubble whose hit box holds the touch point is
		 * removed, the pop sound plays if sound is on, a particle burst starts and a replacement
		 * that rises slowly from the bottom is added. Move and up events only record the position.
		 * Each list is scanned from the end, so the replacement appended at the end is not reached
		 * in the same scan, and overlapping bubbles can all pop from one touch.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			try {
				
				switch (event.getAction()) {
				case (MotionEvent.ACTION_DOWN):
					// Float copies for the hit tests, int copies for the particle origin used by
					// sparkle.
					touchDownX = event.getX();
					touchDownY = event.getY();
					touchX = (int) event.getX();
					touchY = (int) event.getY();
					// A new MediaPlayer is created on every touch-down, whether or not a bubble is
					// hit; the previous one is released first.
					if (touchSound != null) {
						touchSound.release();
					}
					touchSound = MediaPlayer.create(getApplicationContext(),R.raw.sound);
					
					// isTouchOn (pref screen_touch) decides whether this touch can pop bubbles.
					if (AppState.isTouchOn) {
						screenTouchEnabled = true;
					} else {
						screenTouchEnabled = false;
					}
					if (screenTouchEnabled) {
						for(int bSmall = bubblesSmall.size()-1; bSmall >=0; bSmall--){
							// The box is set 25 pixels inside the 150-pixel frame: the bubble pops
							// when the touch lies strictly between x + 25 and x + 125, and
							// likewise for y. Example: a bubble at (200, 400) pops for touches
							// with x in (225, 325) and y in (425, 525).
							if(touchDownX - 25 > bubblesSmall.get(bSmall).getX() && touchDownX - 25 <  bubblesSmall.get(bSmall).getX() + 100){
								if(touchDownY - 25 > bubblesSmall.get(bSmall).getY() && touchDownY - 25 < bubblesSmall.get(bSmall).getY() + 100){
									bubblesSmall.remove(bSmall);
									// touchSound is the player made on this same touch-down; start
									// is called once for each popped bubble.
									if (AppState.isSoundOn && touchSound != null) {
										touchSound.start();
									}
									sparkle(1);
									newBubble = new Bubble();
									newBubble.setX(random.nextInt(screenWidth));
									newBubble.setY(screenHeight);
									newBubble.setYstart(screenHeight);
									// Replacements always rise, 3 to 5 pixels per frame, slower
									// than the 5 to 8 of bubbles spawned by drawFrame, and drift 0
									// or 1 pixel right.
									newBubble.setX_inc(random.nextInt(2));
									newBubble.setY_inc((random.nextInt(3)+3) * -1);
									newBubble.setYstart(newBubble.getY());
									newBubble.setAlpha(random.nextInt(10) + 240);
									newBubble.setBitmap(bubbleImages150.get(random.nextInt(bubbleImages150.size())));
									bubblesSmall.add(newBubble);
								}
							}
						}
						
						for(int bMedium = bubblesMedium.size()-1; bMedium >=0; bMedium--){
							// Medium box: 15 pixels in and 60 wide inside a 100-pixel frame, so
							// touches in (x + 15, x + 75) pop it.
							if(touchDownX - 15 > bubblesMedium.get(bMedium).getX() && touchDownX - 15 <  bubblesMedium.get(bMedium).getX() + 60){
								if(touchDownY - 15 > bubblesMedium.get(bMedium).getY() && touchDownY - 15 < bubblesMedium.get(bMedium).getY() + 60){
									bubblesMedium.remove(bMedium);
									if (AppState.isSoundOn && touchSound != null) {
										touchSound.start();
									}
									sparkle(2);
									newBubble = new Bubble();
									newBubble.setX(random.nextInt(screenWidth));
									newBubble.setY(screenHeight);
									newBubble.setYstart(screenHeight);
									newBubble.setX_inc(random.nextInt(2));
									newBubble.setY_inc((random.nextInt(3)+3) * -1);
									newBubble.setYstart(newBubble.getY());
									newBubble.setAlpha(random.nextInt(10) + 240);
									newBubble.setBitmap(bubbleImages100.get(random.nextInt(bubbleImages100.size())));
									bubblesMedium.add(newBubble);
								}
							}
						}
						
						for(int bLarge = bubblesLarge.size()-1; bLarge >=0; bLarge--){
							// Large box: 30 pixels in and 150 wide on a 200-pixel frame, touches
							// in (x + 30, x + 180).
							if(touchDownX - 30 > bubblesLarge.get(bLarge).getX() && touchDownX - 30 <  bubblesLarge.get(bLarge).getX() + 150){
								if(touchDownY - 30 > bubblesLarge.get(bLarge).getY() && touchDownY - 30 < bubblesLarge.get(bLarge).getY() + 150){
									bubblesLarge.remove(bLarge);
									if (AppState.isSoundOn && touchSound != null) {
										touchSound.start();
									}
									sparkle(3);
									newBubble = new Bubble();
									newBubble.setX(random.nextInt(screenWidth));
									newBubble.setY(screenHeight);
									newBubble.setYstart(screenHeight);
									newBubble.setX_inc(random.nextInt(2));
									newBubble.setY_inc((random.nextInt(3)+3) * -1);
									newBubble.setYstart(newBubble.getY());
									newBubble.setAlpha(random.nextInt(10) + 240);
									newBubble.setBitmap(bubbleImages200.get(random.nextInt(bubbleImages200.size())));
									bubblesLarge.add(newBubble);
								}
							}
						}

						for(int bXLarge = bubblesXLarge.size()-1; bXLarge >=0; bXLarge--){
							// XLarge box: 30 pixels in and 120 wide on a 180-pixel frame, touches
							// in (x + 30, x + 150).
							if(touchDownX - 30 > bubblesXLarge.get(bXLarge).getX() && touchDownX - 30 <  bubblesXLarge.get(bXLarge).getX() + 120){
								if(touchDownY - 30 > bubblesXLarge.get(bXLarge).getY() && touchDownY - 30 < bubblesXLarge.get(bXLarge).getY() + 120){
									bubblesXLarge.remove(bXLarge);
									if (AppState.isSoundOn && touchSound != null) {
										touchSound.start();
									}
									sparkle(4);
									newBubble = new Bubble();
									newBubble.setX(random.nextInt(screenWidth));
									newBubble.setY(screenHeight);
									newBubble.setYstart(screenHeight);
									newBubble.setX_inc(random.nextInt(2));
									newBubble.setY_inc((random.nextInt(3)+3) * -1);
									newBubble.setYstart(newBubble.getY());
									newBubble.setAlpha(random.nextInt(10) + 240);
									newBubble.setBitmap(bubbleImages180.get(random.nextInt(bubbleImages180.size())));
									bubblesXLarge.add(newBubble);
								}
							}
						}
						
	
						for(int bCentered = bubblesCentered.size()-1; bCentered >=0; bCentered--){
							// Centered box: 20 pixels in and 80 wide on a 120-pixel frame, touches
							// in (x + 20, x + 100).
							if(touchDownX - 20 > bubblesCentered.get(bCentered).getX() && touchDownX - 20 <  bubblesCentered.get(bCentered).getX() + 80){
								if(touchDownY - 20 > bubblesCentered.get(bCentered).getY() && touchDownY - 20 < bubblesCentered.get(bCentered).getY() + 80){
									bubblesCentered.remove(bCentered);
									if (AppState.isSoundOn && touchSound != null) {
										touchSound.start();
									}
									sparkle(5);
									newBubble = new Bubble();
									newBubble.setX(random.nextInt(screenWidth));
									newBubble.setY(screenHeight);
									newBubble.setYstart(screenHeight);
									newBubble.setX_inc(random.nextInt(2));
									newBubble.setY_inc((random.nextInt(3)+3) * -1);
									newBubble.setYstart(newBubble.getY());
									newBubble.setAlpha(random.nextInt(10) + 240);
									newBubble.setBitmap(bubbleImages120.get(random.nextInt(bubbleImages120.size())));	
									bubblesCentered.add(newBubble);
								}
							}
						}
						
						
						
					}
					break;
				case (MotionEvent.ACTION_MOVE):
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
					// Popping is decided only on touch-down, where the flag is recomputed, so a
					// drag does not pop the bubbles it crosses.
					screenTouchEnabled = false;
					break;
				case (MotionEvent.ACTION_UP):
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
					screenTouchEnabled = false;
					break;
	
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception during hit-testing is printed, and the base handler is still called.
			super.onTouchEvent(event);
		}
		

		
		/**
		 * Fills AppState.imageBitmaps and AppState.imageKeys in step, index for index: first the
		 * 17 built-in backgrounds with keys "0" to "16", then one entry per value in
		 * SplashScreen.namePrefs, keyed by its preference key, and last the add_image tile with
		 * key "17". Built-in ones are scaled to thumbnails a quarter of the splash screen width
		 * wide and half of it tall; with a width of 1080 that is 270 x 540.
		 */
		public void getAllData() {
			AppState.imageBitmaps.clear();
			AppState.imageKeys.clear();
			for (int i = 0; i < backgroundResIds.length; i++) {
				Bitmap b = BitmapFactory.decodeResource(getResources(), backgroundResIds[i]);
				b = Bitmap.createScaledBitmap(b, (SplashScreen.screenWidth / 4), (SplashScreen.screenWidth /2), true);
				AppState.imageBitmaps.add(b);
				AppState.imageKeys.add(i+"");
			}

			Map<String, ?> keys = SplashScreen.namePrefs.getAll();
			for (Map.Entry<String, ?> entry : keys.entrySet()) {
				
				// Each stored value is parsed as a content URI; its file path is looked up in
				// MediaStore's DATA column and then decoded. Entries come in the order getAll's
				// Map returns them.
				Uri imageUri = Uri.parse(entry.getValue().toString());
				AppState.imageKeys.add(entry.getKey());
				loadedBitmap = null;
				Cursor cursor = null;
				
		        try
		        {
		            String[] proj = { MediaStore.Images.Media.DATA };
		            cursor = getContentResolver().query(imageUri, proj, null, null, null);
		            cursor.moveToFirst();
		            String imagePathTemp =  cursor.getString(cursor.getColumnIndex(proj[0]));
		            BitmapFactory.Options options = new BitmapFactory.Options();
		            // Decodes a subsampled copy to save memory; BitmapFactory rounds inSampleSize
		            // down to a power of two, so 3 acts as 2, halving width and height.
		            options.inSampleSize = 3;
		            if (imagePathTemp != null) {
		                loadedBitmap   = BitmapFactory.decodeFile(imagePathTemp, options);
		            }
		        }
		        catch (Exception e)
		        {
		        	e.printStackTrace();
		        }
		        finally
		        {
		        	// The cursor is closed whether or not the lookup succeeded.
		        	if (cursor != null) {
		        		cursor.close();
		        	}
		        }
		        
		        
				// If the lookup or decode failed, the ic_stub placeholder is added instead. This
				// keeps imageBitmaps the same length as imageKeys.
				if (loadedBitmap == null) {
					loadedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stub);
				}
				AppState.imageBitmaps.add(loadedBitmap);
			}
			// The add_image tile always ends the list, so it holds at least 18 entries.
			loadedBitmap   = BitmapFactory.decodeResource(getResources(), R.drawable.add_image);
			AppState.imageBitmaps.add(loadedBitmap);
			AppState.imageKeys.add("17");

		}
		
		
		
		/**
		 * Reads the stored single-image position, default 0, from SplashScreen.checkPrefs, records
		 * it in AppState.selectedPosition and scales that entry of AppState.imageBitmaps to the
		 * current screen size. getAllData must have run and the position must lie inside the list.
		 * Since the entries are thumbnails, a built-in background is drawn as an upscale of its
		 * quarter-width copy.
		 */
		public void getBackgroundDefaultImage() {
			AppState.selectedPosition = SplashScreen.checkPrefs.getInt("selectSingleImagePosition", 0);
			defaultBackground = AppState.imageBitmaps.get(AppState.selectedPosition);
			defaultBackground = Bitmap.createScaledBitmap(defaultBackground, screenWidth, screenHeight, true);
			Log.e("Default ", " *(()*)(*)(*) "+AppState.selectedPosition);
		}
		
		/**
		 * Reloads AppState.imagePaths from SplashScreen.imagePrefs: size_of_bgimage gives the
		 * count, and keys "0" up to count minus 1 hold the paths, so a count of 2 reads keys "0"
		 * and "1". A missing count (-1) leaves the list empty, and a missing path key is added as
		 * "NIN" and passed on like any other path.
		 */
		public void getBubbleBgImage() {
			AppState.imagePaths.clear();
			int size1 = SplashScreen.imagePrefs.getInt("size_of_bgimage", -1);
			if (size1 != -1) {
				
				for (int i = 0; i < size1; i++) {
					AppState.imagePaths.add(SplashScreen.imagePrefs.getString("" + i, "NIN"));
				}
			}

		}
	}
}
