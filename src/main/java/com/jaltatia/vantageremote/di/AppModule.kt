/*
 * Dagger module that gives the component one application-wide Context as a singleton.
 */
package com.jaltatia.vantageremote.di

import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(private val context: Context) {

    @Provides
    @Singleton
    fun context(): Context = context
}
