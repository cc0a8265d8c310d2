package com.jaltatia.vantageremote

/**
 *  Used as a wrapper for data that represents an event.
 */
class Event<T>(private val content: T) {
    /**
     * Null content is rejected here, so contentIfNotHandled returns null only after the content
     * has been read once.
     */
    init {
        if(content == null)
            throw IllegalArgumentException("null values in Event are not allowed.")
    }

    private var hasBeenHandled = false

    /**
     *  Returns the content and prevents its use again.*/
    val contentIfNotHandled: T?
        get() = if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    /**
     * Returns true if the content has already been handled.*/
    fun hasBeenHandled(): Boolean {
        return hasBeenHandled
    }

    /**
     * Returns the content, even if it's already been handled. */
    fun peekContent(): T {
        return content
    }
}
