/*
 * Produces a fresh CPUScanViewModel on each get() call, built around a DataRepository taken from
 * the provider. create only stores the provider, and newInstance constructs the view model
 * directly from a repository the caller already holds.
 */
package com.callanix.optimizer.screens.cpu.scan;

import com.callanix.optimizer.repository.DataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CPUScanViewModel_Factory implements Factory<CPUScanViewModel> {
  private final Provider<DataRepository> repositoryProvider;

  public CPUScanViewModel_Factory(Provider<DataRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CPUScanViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static CPUScanViewModel_Factory create(Provider<DataRepository> repositoryProvider) {
    return new CPUScanViewModel_Factory(repositoryProvider);
  }

  public static CPUScanViewModel newInstance(DataRepository repository) {
    return new CPUScanViewModel(repository);
  }
}
