package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's banner size; the app reads only BANNER.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
