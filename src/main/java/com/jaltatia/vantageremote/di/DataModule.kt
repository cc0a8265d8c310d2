/*
 * Dagger module that provides the component's single SharedPreferences, the default preferences
 * file, built from the Context the component supplies.
 */
package com.jaltatia.vantageremote.di

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class DataModule {

    /** The default preferences, which BootCompletedReceiver reads too */
    @Provides
    @Singleton
    fun sharedPreferences(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}
