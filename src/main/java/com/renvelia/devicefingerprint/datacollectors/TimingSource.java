/*
 * Declares an elapsed-time long and a getter for a pair of long timestamps.
 */
package com.renvelia.devicefingerprint.datacollectors;

import kotlin.Pair;

public interface TimingSource {
    long getElapsed();

    Pair<Long, Long> getTimestamps();
}
