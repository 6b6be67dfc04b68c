/*
 * Declares a final, memberless class that carries no data or behavior.
 */
package com.renvelia.devicefingerprint.datacollectors;

public final class EmptyMarker {
}
