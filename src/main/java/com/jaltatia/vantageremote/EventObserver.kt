package com.jaltatia.vantageremote

import androidx.lifecycle.Observer

/**
 * An [Observer] for [Event]s: the block runs only for content that has not been handled yet.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        value.contentIfNotHandled?.let { onEventUnhandledContent(it) }
    }
}
