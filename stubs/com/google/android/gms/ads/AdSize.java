package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's banner size; the app reads only the field a.
 */
public class AdSize {

    public static final AdSize a = new AdSize();
}
