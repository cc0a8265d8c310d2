/*
 * Builds Repository objects for the dependency graph. Each get call pulls a LocalData from the
 * held provider and passes it to newInstance, so the provider decides whether that LocalData is
 * shared or fresh.
 */
package com.jaltatia.vantageremote.data;

import com.jaltatia.vantageremote.data.local.LocalData;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Repository_Factory implements Factory<Repository> {
    private final Provider<LocalData> localDataProvider;

    public Repository_Factory(Provider<LocalData> localDataProvider) {
        this.localDataProvider = localDataProvider;
    }

    public Repository get() {
        return newInstance(this.localDataProvider.get());
    }

    public static Repository_Factory create(Provider<LocalData> localDataProvider) {
        return new Repository_Factory(localDataProvider);
    }

    public static Repository newInstance(LocalData localData) {
        return new Repository(localData);
    }
}
