/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.renvelia.devicefingerprint.datacollectors;

public final class EmptyStub {
}
