/*
 * Base for the app's view models: it fills the shared Repository through injection when built, and
 * disposes the repository's collected subscriptions when the model is cleared or when a lifecycle
 * it observes is destroyed.
 */
package com.jaltatia.vantageremote.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel

import com.jaltatia.vantageremote.VantageRemoteApplication
import com.jaltatia.vantageremote.data.Repository

import io.reactivex.rxjava3.disposables.CompositeDisposable

import javax.inject.Inject

open class BaseViewModel: ViewModel() {

    @Inject
    lateinit var repository: Repository

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        VantageRemoteApplication.appComponent.inject(this)
    }

    override fun onCleared() {
        unSubscribeViewModel()
        super.onCleared()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun unSubscribeViewModel(){
        repository.allCompositeDisposable.forEach {
            compositeDisposable.addAll(it)
        }
        // Clearing disposes every gathered subscription but leaves the container usable for later
        // calls.
        compositeDisposable.clear()
    }

}
