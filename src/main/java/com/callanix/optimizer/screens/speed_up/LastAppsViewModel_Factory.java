/*
 * Produces LastAppsViewModel instances, each built in get() from a DataRepository fetched from the
 * held Provider at that moment. The static create builds the factory, and the static newInstance
 * constructs a view model directly from a repository the caller already has.
 */
package com.callanix.optimizer.screens.speed_up;

import com.callanix.optimizer.repository.DataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LastAppsViewModel_Factory implements Factory<LastAppsViewModel> {
  private final Provider<DataRepository> repositoryProvider;

  public LastAppsViewModel_Factory(Provider<DataRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LastAppsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static LastAppsViewModel_Factory create(Provider<DataRepository> repositoryProvider) {
    return new LastAppsViewModel_Factory(repositoryProvider);
  }

  public static LastAppsViewModel newInstance(DataRepository repository) {
    return new LastAppsViewModel(repository);
  }
}
