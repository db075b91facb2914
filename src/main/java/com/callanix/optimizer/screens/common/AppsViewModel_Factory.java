/*
 * Creates a new AppsViewModel for each get() call, passing it a DataRepository taken from the
 * provider. newInstance skips the provider for callers that already hold a repository, and create
 * only wraps the provider without building anything.
 */
package com.callanix.optimizer.screens.common;

import com.callanix.optimizer.repository.DataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppsViewModel_Factory implements Factory<AppsViewModel> {
  private final Provider<DataRepository> repositoryProvider;

  public AppsViewModel_Factory(Provider<DataRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AppsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static AppsViewModel_Factory create(Provider<DataRepository> repositoryProvider) {
    return new AppsViewModel_Factory(repositoryProvider);
  }

  public static AppsViewModel newInstance(DataRepository repository) {
    return new AppsViewModel(repository);
  }
}
