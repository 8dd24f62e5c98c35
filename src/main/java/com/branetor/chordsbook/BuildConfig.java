package com.branetor.chordsbook;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
