package com.lantafen.enagic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
