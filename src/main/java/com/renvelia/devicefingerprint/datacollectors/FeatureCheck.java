/*
 * Declares one boolean query that reports whether something is supported.
 */
package com.renvelia.devicefingerprint.datacollectors;

public interface FeatureCheck {
    boolean isSupported();
}
