package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener: the callbacks that the app overrides, empty by default.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
