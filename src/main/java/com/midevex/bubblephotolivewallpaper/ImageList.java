/*
 * Holds one static list of AppInfo entries that other classes share.
 */
package com.midevex.bubblephotolivewallpaper;

import java.util.ArrayList;

public class ImageList {
    public static ArrayList<AppInfo> imageItems = new ArrayList<AppInfo>();
}
