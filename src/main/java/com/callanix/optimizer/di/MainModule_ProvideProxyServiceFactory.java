/*
 * Supplies the ProxyService: get() asks the Retrofit provider for an instance on each call and
 * hands it to MainModule.provideProxyService, rejecting a null result with NullPointerException.
 */
package com.callanix.optimizer.di;

import com.callanix.optimizer.network.ProxyService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class MainModule_ProvideProxyServiceFactory implements Factory<ProxyService> {
    private final MainModule module;

    private final Provider<Retrofit> retrofitProvider;

    public MainModule_ProvideProxyServiceFactory(MainModule module,
            Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    /**
     * Caching is not done here; in DaggerAppComponent both this factory and the Retrofit provider
     * it reads are wrapped in DoubleCheck, so repeated gets there return one ProxyService.
     */
    @Override
    public ProxyService get() {
        return provideProxyService(module, retrofitProvider.get());
    }

    public static MainModule_ProvideProxyServiceFactory create(MainModule module,
            Provider<Retrofit> retrofitProvider) {
        return new MainModule_ProvideProxyServiceFactory(module, retrofitProvider);
    }

    public static ProxyService provideProxyService(MainModule instance, Retrofit retrofit) {
        return Preconditions.checkNotNull(instance.provideProxyService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
