/*
 * A Dagger factory that wraps the Gson from an injected provider in a new GsonHolder each time get
 * is called.
 */
package com.renvelia.devicefingerprint.usecases;

import com.google.gson.Gson;

import javax.inject.Provider;

public final class JsonSerializerFactory implements dagger.internal.Factory {
    public final Provider<Gson> gsonProvider;

    public JsonSerializerFactory(Provider<Gson> provider) {
        this.gsonProvider = provider;
    }

    public static JsonSerializerFactory create(Provider<Gson> provider) {
        return new JsonSerializerFactory(provider);
    }

    @Override
    public final Object get() {
        // The Gson is fetched from the provider on each call and is not cached in this factory.
        return new GsonHolder(this.gsonProvider.get());
    }
}
