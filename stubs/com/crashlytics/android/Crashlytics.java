package com.crashlytics.android;

/**
 * Stand-in for the crash-reporting kit (not served): it reports nothing.
 */
public class Crashlytics {
}
