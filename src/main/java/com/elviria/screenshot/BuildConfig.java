package com.elviria.screenshot;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
