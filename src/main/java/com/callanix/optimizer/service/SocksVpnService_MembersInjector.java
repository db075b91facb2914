/*
 * Fills a SocksVpnService's keyStorage and repository fields. create and the constructor only keep
 * the two providers, and nothing is fetched until injectMembers runs. That call takes one value
 * from each provider and stores it through a static setter, so the service's fields stay unset
 * until it is made.
 */
package com.callanix.optimizer.service;

import com.callanix.optimizer.repository.KeyStorage;
import com.callanix.optimizer.repository.ProxyRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SocksVpnService_MembersInjector implements MembersInjector<SocksVpnService> {
  private final Provider<KeyStorage> keyStorageProvider;

  private final Provider<ProxyRepository> repositoryProvider;

  public SocksVpnService_MembersInjector(Provider<KeyStorage> keyStorageProvider,
      Provider<ProxyRepository> repositoryProvider) {
    this.keyStorageProvider = keyStorageProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<SocksVpnService> create(Provider<KeyStorage> keyStorageProvider,
      Provider<ProxyRepository> repositoryProvider) {
    return new SocksVpnService_MembersInjector(keyStorageProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(SocksVpnService instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectKeyStorage(SocksVpnService instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }

  /**
   * Assigns the field directly, so the service's repository field must be visible to this package
   * and typed to accept a ProxyRepository.
   */
  public static void injectRepository(SocksVpnService instance, ProxyRepository repository) {
    instance.repository = repository;
  }
}
