/*
 * Dagger singleton component built from AppModule and DataModule that fills the injected fields of
 * BaseViewModel and ButtonClient instances.
 */
package com.jaltatia.vantageremote.di

import com.jaltatia.vantageremote.data.remote.ButtonClient
import com.jaltatia.vantageremote.viewModel.BaseViewModel
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [(AppModule::class), (DataModule::class)])
interface AppComponent {

    fun inject(baseViewModel: BaseViewModel)
    fun inject(buttonClient: ButtonClient)
}
