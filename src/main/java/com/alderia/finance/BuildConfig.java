package com.alderia.finance;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
