package com.priviro.my_talritix_mobile;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
