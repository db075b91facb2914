/*
 * Supplies the OkHttpClient by calling MainModule.provideOkHttpProxy with no inputs on every
 * get(); a null result throws NullPointerException, and caching comes only from the component's
 * DoubleCheck wrapper.
 */
package com.callanix.optimizer.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class MainModule_ProvideOkHttpProxyFactory implements Factory<OkHttpClient> {
    private final MainModule module;

    public MainModule_ProvideOkHttpProxyFactory(MainModule module) {
        this.module = module;
    }

    @Override
    public OkHttpClient get() {
        return provideOkHttpProxy(module);
    }

    /**
     * create and the constructor are equivalent; create is what DaggerAppComponent calls.
     */
    public static MainModule_ProvideOkHttpProxyFactory create(MainModule module) {
        return new MainModule_ProvideOkHttpProxyFactory(module);
    }

    public static OkHttpClient provideOkHttpProxy(MainModule instance) {
        return Preconditions.checkNotNull(instance.provideOkHttpProxy(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
