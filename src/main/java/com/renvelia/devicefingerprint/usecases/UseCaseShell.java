/*
 * An empty final class that declares no fields or methods of its own.
 */
package com.renvelia.devicefingerprint.usecases;

public final class UseCaseShell {
}
