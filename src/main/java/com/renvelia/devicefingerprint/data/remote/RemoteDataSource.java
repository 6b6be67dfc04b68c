/*
 * Declares three outbound calls. Local signals and instrumentation events use continuation-passing
 * signatures that return Object. Device data is sent with an ErrorCallback and returns Unit
 * directly. Every target URL and payload is annotated as never null.
 */
package com.renvelia.devicefingerprint.data.remote;

import com.renvelia.base.Result;
import com.renvelia.devicefingerprint.models.EncryptedDeviceData;
import com.renvelia.devicefingerprint.models.ErrorCallback;
import com.renvelia.devicefingerprint.models.EncryptedLocalSignals;
import com.google.gson.JsonObject;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public interface RemoteDataSource {
    Object sendLocalSignals(@NotNull EncryptedLocalSignals encryptedLocals, @NotNull String baseUrl, @NotNull Continuation<? super Result<Unit, String>> continuation);

    Unit sendDeviceData(@NotNull EncryptedDeviceData encoded, ErrorCallback callback, @NotNull String baseUrl);

    Object sendInstrumentationData(@NotNull String eventName, @NotNull JsonObject eventData, @NotNull Continuation<? super Unit> continuation);
}
