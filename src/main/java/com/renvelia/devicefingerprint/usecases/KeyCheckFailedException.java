/*
 * A checked exception whose message is always the fixed text "Key check failed".
 */
package com.renvelia.devicefingerprint.usecases;

import org.jetbrains.annotations.NotNull;

public final class KeyCheckFailedException extends Exception {
    public KeyCheckFailedException() {
    }

    @Override
    @NotNull
    public final String getMessage() {
        return "Key check failed";
    }
}
