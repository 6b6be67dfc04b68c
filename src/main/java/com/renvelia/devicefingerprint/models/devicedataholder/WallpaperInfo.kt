package com.renvelia.devicefingerprint.models.devicedataholder

/**
 * Model Class for wallpaper information
 *
 * @param imageHash Hash of the device wallpaper
 * @param isLiveWallpaper Whether the wallpaper is a live wallpaper
 * @param liveWallpaperServiceInfo Service information of the live wallpaper
 * @param liveWallpaperSettingsInfo Settings information of the live wallpaper
 * @param liveWallpaperPackageName Package name of the Live Wallpaper engine
 */
internal class WallpaperInfo(
    val imageHash: String = "",
    val isLiveWallpaper: Boolean = false,
    val liveWallpaperServiceInfo: String = "",
    val liveWallpaperSettingsInfo: String = "",
    val liveWallpaperPackageName: String = ""
)
