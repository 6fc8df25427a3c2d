package com.syrezo.wedding.activity;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
