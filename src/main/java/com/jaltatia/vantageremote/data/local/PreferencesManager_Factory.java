/*
 * Wraps a SharedPreferences from the held provider in a new PreferencesManager on each get call.
 * In the component that provider is memoized, so separate managers share one preferences object.
 */
package com.jaltatia.vantageremote.data.local;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferencesManager_Factory implements Factory<PreferencesManager> {
    private final Provider<SharedPreferences> preferencesProvider;

    public PreferencesManager_Factory(Provider<SharedPreferences> preferencesProvider) {
        this.preferencesProvider = preferencesProvider;
    }

    public PreferencesManager get() {
        return newInstance(this.preferencesProvider.get());
    }

    public static PreferencesManager_Factory create(Provider<SharedPreferences> preferencesProvider) {
        return new PreferencesManager_Factory(preferencesProvider);
    }

    /**
     * No caching happens here, so two calls yield two distinct managers over the same preferences.
     */
    public static PreferencesManager newInstance(SharedPreferences preferences) {
        return new PreferencesManager(preferences);
    }
}
