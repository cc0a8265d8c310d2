/*
 * Dagger factory for the Context binding: get() and the static context() both call
 * AppModule.context() on the held module and throw through checkNotNullFromProvides if it returns
 * null.
 */
package com.jaltatia.vantageremote.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ContextFactory implements Factory<Context> {
    private final AppModule module;

    public AppModule_ContextFactory(AppModule module) {
        this.module = module;
    }

    public Context get() {
        return context(this.module);
    }

    public static AppModule_ContextFactory create(AppModule module) {
        return new AppModule_ContextFactory(module);
    }

    public static Context context(AppModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.context());
    }
}
