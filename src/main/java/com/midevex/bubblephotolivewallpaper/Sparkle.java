/*
 * Mutable holder for one sprite: its bitmap, position (x2, y2), per-step increments (x_inc2,
 * y_inc2) and an alpha value, exposed through getters and setters.
 */
package com.midevex.bubblephotolivewallpaper;

import android.graphics.Bitmap;

public class Sparkle {

	Bitmap bitmap;
	int x2;
	int y2;
	int x_inc2;
	int y_inc2;
	/**
	 * No getter is defined, so code outside the class reads alpha only through package access.
	 */
	int alpha;

		public Bitmap getBitmap() {
			return bitmap;
		}

		public int getX2() {
			return x2;
		}

		public int getX_inc2() {
			return x_inc2;
		}

		public int getY2() {
			return y2;
		}

		public int getY_inc2() {
			return y_inc2;
		}

		public void setAlpha(int alpha) {
			this.alpha = alpha;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public void setX2(int x) {
			this.x2 = x;
		}

		public void setX_inc2(int x_inc) {
			this.x_inc2 = x_inc;
		}

		public void setY2(int y) {
			this.y2 = y;
		}

		public void setY_inc2(int y_inc) {
			this.y_inc2 = y_inc;
		}

}
