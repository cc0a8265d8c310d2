/*
 * Dagger members injector that fills the repository field of a BaseViewModel, asking the Provider
 * for a Repository once on each injectMembers call.
 */
package com.jaltatia.vantageremote.viewModel;

import com.jaltatia.vantageremote.data.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class BaseViewModel_MembersInjector implements MembersInjector<BaseViewModel> {
  private final Provider<Repository> repositoryProvider;

  public BaseViewModel_MembersInjector(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<BaseViewModel> create(Provider<Repository> repositoryProvider) {
    return new BaseViewModel_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(BaseViewModel instance) {
    // The provider is queried at injection time, not when this injector is built.
    injectRepository(instance, repositoryProvider.get());
  }

  @SuppressWarnings("WeakerAccess")
  public static void injectRepository(BaseViewModel instance, Repository repository) {
    // Writes the field directly, so it must be reachable from this package; callers that already
    // hold a Repository can use this static form.
    instance.repository = repository;
  }
}
