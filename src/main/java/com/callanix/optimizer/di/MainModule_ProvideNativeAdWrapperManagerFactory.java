/*
 * Supplies AdManager: get() resolves a Context and then a KeyStorage from the two providers and
 * passes both to MainModule.provideNativeAdWrapperManager. Each get() calls the module again, so
 * keeping a single instance depends on the DoubleCheck wrapper that DaggerAppComponent puts around
 * this factory.
 */
package com.callanix.optimizer.di;

import android.content.Context;

import com.callanix.optimizer.repository.KeyStorage;
import com.callanix.optimizer.utils.ad.AdManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ProvideNativeAdWrapperManagerFactory implements Factory<AdManager> {
    private final MainModule module;

    private final Provider<Context> contextProvider;

    private final Provider<KeyStorage> keyStorageProvider;

    /**
     * The providers are stored, not called, so creating the factory creates no Context or
     * KeyStorage.
     */
    public MainModule_ProvideNativeAdWrapperManagerFactory(MainModule module,
            Provider<Context> contextProvider, Provider<KeyStorage> keyStorageProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.keyStorageProvider = keyStorageProvider;
    }

    @Override
    public AdManager get() {
        return provideNativeAdWrapperManager(module, contextProvider.get(), keyStorageProvider.get());
    }

    public static MainModule_ProvideNativeAdWrapperManagerFactory create(MainModule module,
            Provider<Context> contextProvider, Provider<KeyStorage> keyStorageProvider) {
        return new MainModule_ProvideNativeAdWrapperManagerFactory(module, contextProvider, keyStorageProvider);
    }

    /**
     * A null AdManager from the module is turned into a NullPointerException here rather than
     * returned.
     */
    public static AdManager provideNativeAdWrapperManager(MainModule instance, Context context,
            KeyStorage keyStorage) {
        return Preconditions.checkNotNull(instance.provideNativeAdWrapperManager(context, keyStorage), "Cannot return null from a non-@Nullable @Provides method");
    }
}
