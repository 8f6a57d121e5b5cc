/*
 * Builds UpdateViewModel objects for Dagger from three providers: Context, UpdateRepository and
 * AdaptiveApkInstaller. create() wraps the providers, since the constructor is private. get()
 * resolves them in that order on every call and passes them to newInstance, which calls the
 * constructor. AdaptiveApkInstaller_Factory builds the installer type consumed here.
 */
package store.denco.assembler.feature.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.update.UpdateRepository;

public final class UpdateViewModel_Factory implements Factory<UpdateViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<UpdateRepository> updateRepositoryProvider;

  private final Provider<AdaptiveApkInstaller> adaptiveInstallerProvider;

  private UpdateViewModel_Factory(Provider<Context> contextProvider,
      Provider<UpdateRepository> updateRepositoryProvider,
      Provider<AdaptiveApkInstaller> adaptiveInstallerProvider) {
    this.contextProvider = contextProvider;
    this.updateRepositoryProvider = updateRepositoryProvider;
    this.adaptiveInstallerProvider = adaptiveInstallerProvider;
  }

  @Override
  public UpdateViewModel get() {
    // Each call asks the providers again, so every view model gets whatever the providers return
    // at that moment. Nothing is held from earlier calls.
    return newInstance(contextProvider.get(), updateRepositoryProvider.get(), adaptiveInstallerProvider.get());
  }

  public static UpdateViewModel_Factory create(Provider<Context> contextProvider,
      Provider<UpdateRepository> updateRepositoryProvider,
      Provider<AdaptiveApkInstaller> adaptiveInstallerProvider) {
    return new UpdateViewModel_Factory(contextProvider, updateRepositoryProvider, adaptiveInstallerProvider);
  }

  public static UpdateViewModel newInstance(Context context, UpdateRepository updateRepository,
      AdaptiveApkInstaller adaptiveInstaller) {
    return new UpdateViewModel(context, updateRepository, adaptiveInstaller);
  }
}
