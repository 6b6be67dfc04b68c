/*
 * Creates a RemoteDataSourceImpl on each get(). It resolves the Environment, IOCoroutineDispatcher
 * and Gson providers in that order and passes them to the constructor by position. The factory
 * holds the providers rather than their values, so each call resolves them again.
 */
package com.renvelia.devicefingerprint.data.remote;

import com.renvelia.base.Environment;
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher;
import com.google.gson.Gson;

public final class RemoteDataSourceFactory implements di.InstanceFactory {

    public final javax.inject.Provider<Environment> environmentProvider;

    public final javax.inject.Provider<IOCoroutineDispatcher> useCaseProvider;

    public final javax.inject.Provider<Gson> gsonProvider;

    public RemoteDataSourceFactory(
            javax.inject.Provider<Environment> environmentProvider,
            javax.inject.Provider<IOCoroutineDispatcher> useCaseProvider,
            javax.inject.Provider<Gson> gsonProvider) {
        this.environmentProvider = environmentProvider;
        this.useCaseProvider = useCaseProvider;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public final Object get() {
        // The argument order must match RemoteDataSourceImpl's constructor: environment, then
        // dispatcher, then Gson.
        return new RemoteDataSourceImpl(environmentProvider.get(), useCaseProvider.get(), gsonProvider.get());
    }

    public static RemoteDataSourceFactory create(
            javax.inject.Provider<Environment> environmentProvider,
            javax.inject.Provider<IOCoroutineDispatcher> useCaseProvider,
            javax.inject.Provider<Gson> gsonProvider) {
        // Static equivalent of the constructor. Nothing is resolved until get() runs.
        return new RemoteDataSourceFactory(environmentProvider, useCaseProvider, gsonProvider);
    }
}
