/*
 * Builds a DataRepository for Dagger by taking a Context and a KeyStorage from their providers
 * each time get() runs and passing both to MainModule's provideRepository$app_release method. The
 * static create and provideRepository$app_release methods let callers build the factory or call
 * the module method directly. The static path turns a null result from the module into a
 * NullPointerException with a fixed message.
 */
package com.callanix.optimizer.di;

import android.content.Context;

import com.callanix.optimizer.repository.DataRepository;
import com.callanix.optimizer.repository.KeyStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ProvideRepository$app_releaseFactory implements Factory<DataRepository> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public MainModule_ProvideRepository$app_releaseFactory(MainModule module,
      Provider<Context> contextProvider, Provider<KeyStorage> keyStorageProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  @Override
  public DataRepository get() {
    // Both dependencies are fetched again on every call, so whether the repository is shared
    // depends on the providers passed in.
    return provideRepository$app_release(module, contextProvider.get(), keyStorageProvider.get());
  }

  public static MainModule_ProvideRepository$app_releaseFactory create(MainModule module,
      Provider<Context> contextProvider, Provider<KeyStorage> keyStorageProvider) {
    return new MainModule_ProvideRepository$app_releaseFactory(module, contextProvider, keyStorageProvider);
  }

  public static DataRepository provideRepository$app_release(MainModule instance, Context context,
      KeyStorage keyStorage) {
    return Preconditions.checkNotNull(instance.provideRepository$app_release(context, keyStorage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
