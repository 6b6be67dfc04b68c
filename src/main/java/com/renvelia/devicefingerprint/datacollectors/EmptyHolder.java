/*
 * Declares a final class with no fields or methods, so it holds no state.
 */
package com.renvelia.devicefingerprint.datacollectors;

public final class EmptyHolder {
}
