package com.midevex.bubblephotolivewallpaper;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Base of the live wallpaper: while the engine is visible it runs iteration() and drawFrame()
 * every 40 ms on the main looper, and it stops when hidden, when the surface goes and on destroy.
 */
public abstract class AnimationWallpaper extends WallpaperService {

	protected abstract class AnimationEngine extends Engine {

		private final Handler frameHandler = new Handler();
		private boolean animating;

		private final Runnable frame = new Runnable() {
			@Override
			public void run() {
				iteration();
				drawFrame();
			}
		};

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			animating = visible;
			iteration();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			animating = false;
			iteration();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			animating = false;
			iteration();
		}

		/**
		 * Schedules the next frame while visible.
		 */
		protected void iteration() {
			frameHandler.removeCallbacks(frame);
			if (animating) {
				frameHandler.postDelayed(frame, 40);
			}
		}

		protected abstract void drawFrame();
	}
}
