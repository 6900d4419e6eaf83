package com.sellerex.id;

/** What the Android build would generate for this library: the build type of this build. */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
