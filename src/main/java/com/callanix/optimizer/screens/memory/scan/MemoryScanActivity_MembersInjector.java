/*
 * Fills the viewModelFactory field of a MemoryScanActivity with a ViewModelProvider.Factory taken
 * from a Provider. injectMembers asks the provider for a factory on each call and hands it to the
 * static injectViewModelFactory, which other code can also call directly with a factory it already
 * holds.
 */
package com.callanix.optimizer.screens.memory.scan;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MemoryScanActivity_MembersInjector implements MembersInjector<MemoryScanActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public MemoryScanActivity_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MemoryScanActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MemoryScanActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MemoryScanActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(MemoryScanActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Writes the field directly, so the field cannot be private and must be visible from this
    // package.
    instance.viewModelFactory = viewModelFactory;
  }
}
