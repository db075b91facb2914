/*
 * Supplies ProxyRepository: get() resolves the proxy service first, then key storage, and passes
 * both to MainModule.provideProxyRepository$app_release. Each get() calls the module again; the
 * DoubleCheck wrapper in DaggerAppComponent is what keeps one shared repository there.
 */
package com.callanix.optimizer.di;

import com.callanix.optimizer.network.ProxyService;
import com.callanix.optimizer.repository.KeyStorage;
import com.callanix.optimizer.repository.ProxyRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ProvideProxyRepository$app_releaseFactory implements Factory<ProxyRepository> {
    private final MainModule module;

    private final Provider<ProxyService> proxyServiceProvider;

    private final Provider<KeyStorage> keyStorageProvider;

    /**
     * Constructing stores the two providers without calling them, so no proxy service or key
     * storage is created until get().
     */
    public MainModule_ProvideProxyRepository$app_releaseFactory(MainModule module,
            Provider<ProxyService> proxyServiceProvider, Provider<KeyStorage> keyStorageProvider) {
        this.module = module;
        this.proxyServiceProvider = proxyServiceProvider;
        this.keyStorageProvider = keyStorageProvider;
    }

    @Override
    public ProxyRepository get() {
        return provideProxyRepository$app_release(module, proxyServiceProvider.get(), keyStorageProvider.get());
    }

    public static MainModule_ProvideProxyRepository$app_releaseFactory create(MainModule module,
            Provider<ProxyService> proxyServiceProvider, Provider<KeyStorage> keyStorageProvider) {
        return new MainModule_ProvideProxyRepository$app_releaseFactory(module, proxyServiceProvider, keyStorageProvider);
    }

    /**
     * A null from the module becomes a NullPointerException carrying the fixed message.
     */
    public static ProxyRepository provideProxyRepository$app_release(MainModule instance,
            ProxyService proxyService, KeyStorage keyStorage) {
        return Preconditions.checkNotNull(instance.provideProxyRepository$app_release(proxyService, keyStorage), "Cannot return null from a non-@Nullable @Provides method");
    }
}
