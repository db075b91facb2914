/*
 * Fills two fields on a LastBaseActivity, keyStorage and dataRepository, from their providers.
 * injectMembers fetches a KeyStorage first and then a DataRepository, passing each to its static
 * setter, which assigns the field without checks. The setters can also be called on their own to
 * set a single field.
 */
package com.callanix.optimizer.screens.common;

import com.callanix.optimizer.repository.DataRepository;
import com.callanix.optimizer.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LastBaseActivity_MembersInjector implements MembersInjector<LastBaseActivity> {
  private final Provider<KeyStorage> keyStorageProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  public LastBaseActivity_MembersInjector(Provider<KeyStorage> keyStorageProvider,
      Provider<DataRepository> dataRepositoryProvider) {
    this.keyStorageProvider = keyStorageProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<LastBaseActivity> create(Provider<KeyStorage> keyStorageProvider,
      Provider<DataRepository> dataRepositoryProvider) {
    return new LastBaseActivity_MembersInjector(keyStorageProvider, dataRepositoryProvider);
  }

  @Override
  public void injectMembers(LastBaseActivity instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
    // Each call asks the repository provider again, so whether activities share one DataRepository
    // depends on the provider's scope.
    injectDataRepository(instance, dataRepositoryProvider.get());
  }

  public static void injectKeyStorage(LastBaseActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }

  public static void injectDataRepository(LastBaseActivity instance,
      DataRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }
}
