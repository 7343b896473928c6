package com.bridavia.taximan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
