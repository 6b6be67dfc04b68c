/*
 * Declares a sink for named events with JSON parameters and for named errors with a Throwable. A
 * nested static helper sends an event with no parameters.
 */
package com.renvelia.devicefingerprint.analytics;

import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;

public interface EventLogger {
    void logEvent(@NotNull String name, @NotNull com.google.gson.JsonObject params);

    void logError(@NotNull String name, @NotNull Throwable throwable);

    public static final class EventLoggerKt {
        // Logs the event with an empty parameter object.
        public static void logEmptyEvent(EventLogger logger, String eventName) {
            // A new object is made on each call, so events never share one parameter instance.
            JsonObject empty = new JsonObject();
            logger.logEvent(eventName, empty);
        }
    }
}
