/*
 * Supplies a Retrofit instance to Dagger by taking an OkHttpClient from its provider on each get()
 * call and passing it to MainModule.provideRetrofitProxy.
 */
package com.callanix.optimizer.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class MainModule_ProvideRetrofitProxyFactory implements Factory<Retrofit> {
  private final MainModule module;

  private final Provider<OkHttpClient> clientProvider;

  public MainModule_ProvideRetrofitProxyFactory(MainModule module,
      Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofitProxy(module, clientProvider.get());
  }

  public static MainModule_ProvideRetrofitProxyFactory create(MainModule module,
      Provider<OkHttpClient> clientProvider) {
    return new MainModule_ProvideRetrofitProxyFactory(module, clientProvider);
  }

  public static Retrofit provideRetrofitProxy(MainModule instance, OkHttpClient client) {
    // A null return from the module method becomes a NullPointerException here, so it never
    // reaches the code that asked for the Retrofit.
    return Preconditions.checkNotNull(instance.provideRetrofitProxy(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
