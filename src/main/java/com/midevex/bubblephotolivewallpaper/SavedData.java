/*
 * Static holders for grouped image data: bucket items, cover and path lists, per-group lists of
 * saved entries, and the current name, index and photo path. The nested classes are inner classes,
 * so each instance needs an enclosing SavedData.
 */
package com.midevex.bubblephotolivewallpaper;

import java.util.ArrayList;

public class SavedData {

    class SavedEntry{
        String bucketId;
        int index;
        String path;
        Long timestamp;
    }

    class ImageItem{
        String bucketId;
        String bucketName;
        Long firstImageId;
    }

    public static ArrayList<ImageItem> items = new ArrayList<>();

    public static ArrayList<String> coverPaths = new ArrayList<>();
    public static ArrayList<String> paths = new ArrayList<>();
    /**
     * Each inner list holds the saved entries of one group.
     */
    public static ArrayList<ArrayList<SavedEntry>>  groups = new ArrayList<>();
    public static int count = 0;

    public static String currentName;
    public static int currentIndex;

    public static String currentPhotoPath;

}
