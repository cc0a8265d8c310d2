/*
 * Creates LocalData objects that wrap a PreferencesManager. get asks the stored provider for a
 * manager on every call and hands it to newInstance.
 */
package com.jaltatia.vantageremote.data.local;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalData_Factory implements Factory<LocalData> {
    private final Provider<PreferencesManager> sharedPreferencesProvider;

    public LocalData_Factory(Provider<PreferencesManager> sharedPreferencesProvider) {
        this.sharedPreferencesProvider = sharedPreferencesProvider;
    }

    public LocalData get() {
        return newInstance(this.sharedPreferencesProvider.get());
    }

    public static LocalData_Factory create(Provider<PreferencesManager> sharedPreferencesProvider) {
        return new LocalData_Factory(sharedPreferencesProvider);
    }

    /**
     * The graph reaches this static form through the factory's get, and it can also be called
     * directly when a manager is already at hand.
     */
    public static LocalData newInstance(PreferencesManager sharedPreferences) {
        return new LocalData(sharedPreferences);
    }
}
