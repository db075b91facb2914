/*
 * Supplies KeyStorage: get() asks the context provider for a Context on every call and hands it to
 * MainModule.provideKeyStorage. Nothing is cached here; DaggerAppComponent wraps this factory in
 * DoubleCheck for that.
 */
package com.callanix.optimizer.di;

import android.content.Context;

import com.callanix.optimizer.repository.KeyStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ProvideKeyStorageFactory implements Factory<KeyStorage> {
    private final MainModule module;

    private final Provider<Context> contextProvider;

    public MainModule_ProvideKeyStorageFactory(MainModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public KeyStorage get() {
        return provideKeyStorage(module, contextProvider.get());
    }

    public static MainModule_ProvideKeyStorageFactory create(MainModule module,
            Provider<Context> contextProvider) {
        return new MainModule_ProvideKeyStorageFactory(module, contextProvider);
    }

    /**
     * Usable without a factory instance; a null from the module method throws NullPointerException
     * with the given message instead of being returned.
     */
    public static KeyStorage provideKeyStorage(MainModule instance, Context context) {
        return Preconditions.checkNotNull(instance.provideKeyStorage(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
