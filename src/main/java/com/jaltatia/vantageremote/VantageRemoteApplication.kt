/*
 * Builds the Dagger AppComponent when the process starts and keeps it in a companion property,
 * then plants a Timber debug tree for logging.
 */
package com.jaltatia.vantageremote

import android.app.Application

import com.jaltatia.vantageremote.di.AppComponent
import com.jaltatia.vantageremote.di.AppModule
import com.jaltatia.vantageremote.di.DaggerAppComponent
import com.jaltatia.vantageremote.di.DataModule

import timber.log.Timber

class VantageRemoteApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        initializeDagger()
        Timber.plant(Timber.DebugTree())
    }
    private fun initializeDagger() {
        appComponent = DaggerAppComponent.builder()
            .appModule(AppModule(this))
            .dataModule(DataModule())
            .build()
    }

    companion object{
        /**
         * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
         */
        lateinit var appComponent: AppComponent
    }
}
