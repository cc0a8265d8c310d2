/*
 * Factory behind the SharedPreferences binding: each get() takes a Context from the injected
 * provider and passes it, with the module, to the static sharedPreferences(). That method calls
 * DataModule.sharedPreferences() and throws through checkNotNullFromProvides on a null result.
 */
package com.jaltatia.vantageremote.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_SharedPreferencesFactory implements Factory<SharedPreferences> {
    private final DataModule module;
    private final Provider<Context> contextProvider;

    public DataModule_SharedPreferencesFactory(DataModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public SharedPreferences get() {
        // The Context is fetched from contextProvider at call time, so this factory never stores
        // one itself.
        return sharedPreferences(this.module, this.contextProvider.get());
    }

    public static DataModule_SharedPreferencesFactory create(DataModule module, Provider<Context> contextProvider) {
        return new DataModule_SharedPreferencesFactory(module, contextProvider);
    }

    public static SharedPreferences sharedPreferences(DataModule instance, Context context) {
        return Preconditions.checkNotNullFromProvides(instance.sharedPreferences(context));
    }
}
