package android.app.wallpaper;

/**
 * Host part of the tests: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class in
 * its members, which SDK 35's android-all lacks; without it WallpaperManager cannot load.
 */
public final class WallpaperDescription {
}
