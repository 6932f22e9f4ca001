package com.priroria.framework;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
