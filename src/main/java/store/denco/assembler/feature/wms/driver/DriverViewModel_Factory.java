/*
 * Makes a DriverViewModel around a DriverRemote taken from its provider, with newInstance as the
 * single constructor call.
 */
package store.denco.assembler.feature.wms.driver;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DriverViewModel_Factory implements Factory<DriverViewModel> {
  private final Provider<DriverRemote> remoteProvider;

  private DriverViewModel_Factory(Provider<DriverRemote> remoteProvider) {
    this.remoteProvider = remoteProvider;
  }

  @Override
  public DriverViewModel get() {
    // Nothing is cached, so each call builds another view model with a freshly requested remote.
    return newInstance(remoteProvider.get());
  }

  public static DriverViewModel_Factory create(Provider<DriverRemote> remoteProvider) {
    return new DriverViewModel_Factory(remoteProvider);
  }

  public static DriverViewModel newInstance(DriverRemote remote) {
    return new DriverViewModel(remote);
  }
}
