/*
 * Declares getters for read-only state, plus a reset() call whose effect is left to each
 * implementation.
 */
package com.renvelia.devicefingerprint.datacollectors;

import org.jetbrains.annotations.NotNull;

public interface DeviceStateSource {
    boolean isActive();

    int getCount();

    @NotNull
    String getName();

    int getIndex();

    int getLevel();

    void reset();
}
