package com.dortavo.yxx.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
