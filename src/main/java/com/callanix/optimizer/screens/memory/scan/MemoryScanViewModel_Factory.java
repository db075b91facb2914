/*
 * Builds MemoryScanViewModel instances, each from a DataRepository taken from the held Provider at
 * the moment get() is called. create wraps a provider in a new factory, and newInstance is the
 * static path that get() uses, also usable when a repository is already at hand.
 */
package com.callanix.optimizer.screens.memory.scan;

import com.callanix.optimizer.repository.DataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MemoryScanViewModel_Factory implements Factory<MemoryScanViewModel> {
  private final Provider<DataRepository> repositoryProvider;

  public MemoryScanViewModel_Factory(Provider<DataRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MemoryScanViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static MemoryScanViewModel_Factory create(Provider<DataRepository> repositoryProvider) {
    return new MemoryScanViewModel_Factory(repositoryProvider);
  }

  public static MemoryScanViewModel newInstance(DataRepository repository) {
    return new MemoryScanViewModel(repository);
  }
}
