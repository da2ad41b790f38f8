package au.com.pribetia.obfuscated;

/**
 * Stands for the build's generated BuildConfig, which ACRA reads through its annotation's buildConfigClass.
 */
public final class AppBuildConfig {
    /**
     * These values describe a non-debug release build with no flavor, at version code 1.
     */
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "au.com.pribetia.wirelesstiming.starter";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
