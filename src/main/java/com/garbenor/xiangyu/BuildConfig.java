package com.garbenor.xiangyu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
