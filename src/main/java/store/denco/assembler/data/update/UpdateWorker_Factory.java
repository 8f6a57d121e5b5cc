/*
 * Builds UpdateWorker objects by merging two values known only at run time, the Context and
 * WorkerParameters passed to get(), with an UpdateRepository and an AdaptiveApkInstaller taken
 * from injected providers. Unlike the other *_Factory classes here, it does not implement Factory,
 * because its get() needs arguments. The assisted factory implementation calls it for each worker.
 */
package store.denco.assembler.data.update;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

import store.denco.assembler.feature.update.AdaptiveApkInstaller;

public final class UpdateWorker_Factory {
  private final Provider<UpdateRepository> updateRepositoryProvider;

  private final Provider<AdaptiveApkInstaller> adaptiveInstallerProvider;

  private UpdateWorker_Factory(Provider<UpdateRepository> updateRepositoryProvider,
      Provider<AdaptiveApkInstaller> adaptiveInstallerProvider) {
    this.updateRepositoryProvider = updateRepositoryProvider;
    this.adaptiveInstallerProvider = adaptiveInstallerProvider;
  }

  public UpdateWorker get(Context appContext, WorkerParameters params) {
    // The run-time arguments come first in the constructor, followed by the two injected values,
    // which are resolved fresh on each call.
    return newInstance(appContext, params, updateRepositoryProvider.get(), adaptiveInstallerProvider.get());
  }

  public static UpdateWorker_Factory create(Provider<UpdateRepository> updateRepositoryProvider,
      Provider<AdaptiveApkInstaller> adaptiveInstallerProvider) {
    return new UpdateWorker_Factory(updateRepositoryProvider, adaptiveInstallerProvider);
  }

  public static UpdateWorker newInstance(Context appContext, WorkerParameters params,
      UpdateRepository updateRepository, AdaptiveApkInstaller adaptiveInstaller) {
    return new UpdateWorker(appContext, params, updateRepository, adaptiveInstaller);
  }
}
