package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import com.renvelia.devicefingerprint.tools.report

/**
 * Every getter reports a failure and returns a sentinel instead of throwing: -1 for numbers, an
 * empty string for the size category.
 */
internal class DisplayInfoProvider(
    private val context: Context
) {

    private val displayManager =
        context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

    fun getDisplayCount(): Int {
        return try {
            // Counts every logical display the DisplayManager lists, not just the built-in screen.
            displayManager.displays.size
        } catch (throwable: Throwable) {
            throwable.report()
            -1
        }
    }

    fun getDensityDpi(): Int {
        return try {
            context.resources.displayMetrics.densityDpi
        } catch (throwable: Throwable) {
            throwable.report()
            -1
        }
    }

    fun getWidthPixels(): Int {
        return try {
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.getRealMetrics(metrics)
            metrics.widthPixels
        } catch (throwable: Throwable) {
            throwable.report()
            -1
        }
    }

    fun getHeightPixels(): Int {
        return try {
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.getRealMetrics(metrics)
            metrics.heightPixels
        } catch (throwable: Throwable) {
            throwable.report()
            -1
        }
    }

    fun getScreenSizeCategory(): String {
        return try {
            // Only the size bits of screenLayout are compared. Extra-large and undefined sizes
            // fall to the last branch.
            return when (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
                Configuration.SCREENLAYOUT_SIZE_SMALL -> "Small screen"
                Configuration.SCREENLAYOUT_SIZE_NORMAL -> "Normal screen"
                Configuration.SCREENLAYOUT_SIZE_LARGE -> "Large screen"
                else -> "Screen size is neither large, normal or small"
            }
        } catch (throwable: Throwable) {
            throwable.report()
            ""
        }
    }

    fun getScreenBrightness(): Int {
        return try {
            // The setting is read as stored, usually 0 to 255; -1 means it could not be read.
            Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (throwable: Throwable) {
            throwable.report()
            -1
        }
    }

}
