// Stand-in for Android 16's android.app.wallpaper.WallpaperDescription, which Robolectric 4.18.1's wallpaper shadow names but the SDK 35 framework lacks.
package android.app.wallpaper;

/** Only its name is needed: WallpaperManager's shadow refers to it when the class loads. */
public final class WallpaperDescription {
}
