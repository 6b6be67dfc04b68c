/*
 * Defines an error callback with plain and detailed variants, plus static helpers that forward a
 * report to a given callback.
 */
package com.renvelia.devicefingerprint.models;

import org.jetbrains.annotations.NotNull;

public interface ErrorCallback {

    void onError(String message);

    void onErrorDetail(String message, @NotNull String detail, Exception cause);

    final class ErrorCallbacks {
        public static void reportNull(ErrorCallback cb) {
            cb.onError(null);
        }

        /**
         * The cause is always passed as null, so only the message and detail reach the callback.
         */
        public static void report(ErrorCallback cb, String msg, String detail) {
            cb.onErrorDetail(msg, detail, null);
        }
    }
}
