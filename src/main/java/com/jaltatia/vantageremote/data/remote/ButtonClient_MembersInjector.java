/*
 * Fills the sharedPreferences field of an existing ButtonClient. The client is constructed
 * elsewhere and only receives its PreferencesManager afterwards, so it cannot use the field before
 * injection runs.
 */
package com.jaltatia.vantageremote.data.remote;

import com.jaltatia.vantageremote.data.local.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ButtonClient_MembersInjector implements MembersInjector<ButtonClient> {
    private final Provider<PreferencesManager> sharedPreferencesProvider;

    public ButtonClient_MembersInjector(Provider<PreferencesManager> sharedPreferencesProvider) {
        this.sharedPreferencesProvider = sharedPreferencesProvider;
    }

    public static MembersInjector<ButtonClient> create(Provider<PreferencesManager> sharedPreferencesProvider) {
        return new ButtonClient_MembersInjector(sharedPreferencesProvider);
    }

    @Override // dagger.MembersInjector
    public void injectMembers(ButtonClient instance) {
        injectSharedPreferences(instance, this.sharedPreferencesProvider.get());
    }

    /**
     * Assigns the field directly, so it must be reachable from this package. The component calls
     * this static form with its own manager instead of using injectMembers.
     */
    public static void injectSharedPreferences(ButtonClient instance, PreferencesManager sharedPreferences) {
        instance.sharedPreferences = sharedPreferences;
    }
}
