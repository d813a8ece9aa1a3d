/*
 * Mutable state for one bubble: position, per-step increments, a starting y, a bitmap and an
 * alpha. These are exposed through getters and setters that do no validation.
 */
package com.midevex.bubblephotolivewallpaper;

import android.graphics.Bitmap;

public class Bubble {

  /**
   * The fields are package-private, so classes in this package can read and write them directly as
   * well as through the accessors.
   */
  float x;
  float y;
  float x_inc;
  float y_inc;
  float yStart;
  Bitmap bitmap;
  int alpha;

  public int getAlpha() {
    return alpha;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public float getX() {
    return x;
  }

  public float getX_inc() {
    return x_inc;
  }

  public float getY() {
    return y;
  }

  public float getY_inc() {
    return y_inc;
  }

  public void setAlpha(int alpha) {
    this.alpha = alpha;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public void setX(float x) {
    this.x = x;
  }

  public void setX_inc(float x_inc) {
    this.x_inc = x_inc;
  }

  public void setY(float y) {
    this.y = y;
  }

  public void setY_inc(float y_inc) {
    this.y_inc = y_inc;
  }

  public void setYstart(float yStart) {
    this.yStart = yStart;
  }

}
