/*
 * Declares one boolean query that reports whether something is enabled.
 */
package com.renvelia.devicefingerprint.datacollectors;

public interface HasFeature {
    boolean isEnabled();
}
