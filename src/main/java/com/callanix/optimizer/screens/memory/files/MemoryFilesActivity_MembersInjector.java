/*
 * Sets the DataRepository field of a MemoryFilesActivity: injectMembers pulls one value from the
 * stored Dagger Provider on every call and passes it to the static setter, which assigns the field
 * directly.
 */
package com.callanix.optimizer.screens.memory.files;

import com.callanix.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MemoryFilesActivity_MembersInjector implements MembersInjector<MemoryFilesActivity> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public MemoryFilesActivity_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<MemoryFilesActivity> create(
      Provider<DataRepository> dataRepositoryProvider) {
    return new MemoryFilesActivity_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(MemoryFilesActivity instance) {
    injectDataRepository(instance, dataRepositoryProvider.get());
  }

  // Usable on its own with a repository already in hand; there is no null check, so a null
  // argument is stored as is.
  public static void injectDataRepository(MemoryFilesActivity instance,
      DataRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }
}
