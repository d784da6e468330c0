package android.app.wallpaper;

/**
 * An Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names in its methods but that
 * SDK 35's android-all lacks: without it WallpaperManager cannot even load under the tests.
 */
public final class WallpaperDescription {
}
