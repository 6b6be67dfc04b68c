/*
 * Declares one getter returning a never-null map from string keys to string values.
 */
package com.renvelia.devicefingerprint.datacollectors;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface PropertyMapSource {
    @NotNull
    Map<String, String> getProperties();
}
