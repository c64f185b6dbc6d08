package com.valsanix.freebies;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
