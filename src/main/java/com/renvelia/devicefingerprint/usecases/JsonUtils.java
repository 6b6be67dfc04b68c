/*
 * Serializes any object to JSON, keeping null fields and leaving HTML characters unescaped, and
 * builds a fresh Gson on each call.
 */
package com.renvelia.devicefingerprint.usecases;

import com.google.gson.GsonBuilder;

import org.jetbrains.annotations.NotNull;

public final class JsonUtils {

    @NotNull
    public static String toJson(Object value) {
        String json = new GsonBuilder()
                .serializeNulls()
                .disableHtmlEscaping()
                .create()
                .toJson(value);
        // A null result becomes an empty string, so the NotNull return holds.
        return json != null ? json : "";
    }
}
