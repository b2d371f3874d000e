/*
 * Compile-time build constants: a release, non-debug build of the core package, with its version
 * name.
 */
package buildinfo;

public final class BuildInfo {
    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.cynovio.android.core";

    public static final String BUILD_TYPE = "release";

    public static final String VERSION_NAME = "1.13.0";
}
