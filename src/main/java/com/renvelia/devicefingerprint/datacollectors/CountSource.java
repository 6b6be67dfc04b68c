/*
 * Declares a single getter returning an int count.
 */
package com.renvelia.devicefingerprint.datacollectors;

import org.jetbrains.annotations.NotNull;

public interface CountSource {
    @NotNull
    int getCount();
}
