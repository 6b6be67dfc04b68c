/*
 * Declares screen getters. Width, density and orientation are returned as non-null strings, while
 * height is an int.
 */
package com.renvelia.devicefingerprint.datacollectors;

import org.jetbrains.annotations.NotNull;

public interface ScreenInfoSource {
    @NotNull
    String getWidth();

    int getHeight();

    @NotNull
    String getDensity();

    @NotNull
    String getOrientation();
}
