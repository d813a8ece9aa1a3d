/*
 * Holds app-wide mutable state in static fields that other classes read and write directly, such
 * as the image adapter. Nothing here synchronizes or resets any of it.
 */
package com.midevex.bubblephotolivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;

public class AppState {

    /**
     * These Boolean fields with no initializer stay null until assigned. ImageSelection unboxes
     * isSelectMode, so it needs a value before any row binds.
     */
    public static Boolean isSelectMode;
    public static Boolean isSoundOn;
    public static Boolean isTouchOn;
    public static Boolean isSingleImageMode;
    public static Boolean isActive = true;
    public static Boolean isPickDeleted = false;

    public static int imageCount;
    public static int maxCount;
    public static int selectedPosition=0;
    public static String currentPath;
    public static ArrayList<String> imagePaths = new ArrayList<>();


    public static boolean isDirty = false;


    public static int highlightColor = Color.GREEN;


    public static ArrayList<Bitmap> cachedBitmaps = new ArrayList<Bitmap>();

    /**
     * ImageSelection reads checkedStates, imageKeys and imageBitmaps at the same adapter position.
     */
    public static ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();

    public static ArrayList<String> imageKeys = new ArrayList<String>();

    public static ArrayList<Bitmap> imageBitmaps = new ArrayList<Bitmap>();
}
