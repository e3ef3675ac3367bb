package com.ellaren.cameraeatsfirst;

public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "pro";
}
