/*
 * Builds AdaptiveApkInstaller objects for Dagger from three providers: Context, ApkInstaller and
 * InstallSafeMomentGate. create() wraps the providers, since the constructor is private. get()
 * resolves them in that order on every call and hands them to newInstance, which calls the
 * constructor. ApkInstaller_Factory and InstallSafeMomentGate_Factory build the two collaborator
 * types this factory consumes.
 */
package store.denco.assembler.feature.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AdaptiveApkInstaller_Factory implements Factory<AdaptiveApkInstaller> {
  private final Provider<Context> contextProvider;

  private final Provider<ApkInstaller> installerProvider;

  private final Provider<InstallSafeMomentGate> safeMomentGateProvider;

  private AdaptiveApkInstaller_Factory(Provider<Context> contextProvider,
      Provider<ApkInstaller> installerProvider,
      Provider<InstallSafeMomentGate> safeMomentGateProvider) {
    this.contextProvider = contextProvider;
    this.installerProvider = installerProvider;
    this.safeMomentGateProvider = safeMomentGateProvider;
  }

  @Override
  public AdaptiveApkInstaller get() {
    // Nothing is cached here, so two get() calls give two installers; any sharing of the installer
    // or gate comes from the providers.
    return newInstance(contextProvider.get(), installerProvider.get(), safeMomentGateProvider.get());
  }

  public static AdaptiveApkInstaller_Factory create(Provider<Context> contextProvider,
      Provider<ApkInstaller> installerProvider,
      Provider<InstallSafeMomentGate> safeMomentGateProvider) {
    return new AdaptiveApkInstaller_Factory(contextProvider, installerProvider, safeMomentGateProvider);
  }

  public static AdaptiveApkInstaller newInstance(Context context, ApkInstaller installer,
      InstallSafeMomentGate safeMomentGate) {
    return new AdaptiveApkInstaller(context, installer, safeMomentGate);
  }
}
