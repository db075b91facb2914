package com.callanix.optimizer.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Has no dependencies besides the module, so each get() asks the module for its context.
 */
public final class MainModule_ProvideContextFactory implements Factory<Context> {
    private final MainModule module;

    public MainModule_ProvideContextFactory(MainModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return provideContext(module);
    }

    public static MainModule_ProvideContextFactory create(MainModule module) {
        return new MainModule_ProvideContextFactory(module);
    }

    /**
     * Rejects a null context with NullPointerException.
     */
    public static Context provideContext(MainModule instance) {
        return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
