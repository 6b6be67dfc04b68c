/*
 * Declares getters for device description strings, a string pair for resolution, and total memory
 * as a long. Every getter except total memory is annotated as never null, so implementations must
 * supply a value even when none is available.
 */
package com.renvelia.devicefingerprint.datacollectors;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public interface DeviceInfoSource {
    @NotNull
    String getBrand();

    @NotNull
    String getModel();

    @NotNull
    String getManufacturer();

    @NotNull
    String getDevice();

    @NotNull
    String getProduct();

    @NotNull
    String getHardware();

    @NotNull
    String getBoard();

    @NotNull
    String getOsVersion();

    @NotNull
    String getBuildId();

    @NotNull
    String getFingerprint();

    @NotNull
    String getLocale();

    @NotNull
    Pair<String, String> getResolution();

    @NotNull
    String getSerial();

    @NotNull
    String getTimeZone();

    long getTotalMemory();
}
