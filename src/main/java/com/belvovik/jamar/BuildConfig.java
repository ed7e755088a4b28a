package com.belvovik.jamar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.belvovik.jamar";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Jamar";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.1";
}
