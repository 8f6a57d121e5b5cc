/*
 * Turns the AndroidStocktakeDevice built by its own factory into the StocktakeDevice that
 * ClientStocktakeViewModel asks for. It does this by passing the device through the module method
 * on each get call.
 */
package store.denco.assembler.feature.wms.clientstocktake;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ClientStocktakeModule_ProvideStocktakeDeviceFactory implements Factory<StocktakeDevice> {
  private final Provider<AndroidStocktakeDevice> deviceProvider;

  private ClientStocktakeModule_ProvideStocktakeDeviceFactory(
      Provider<AndroidStocktakeDevice> deviceProvider) {
    this.deviceProvider = deviceProvider;
  }

  @Override
  public StocktakeDevice get() {
    return provideStocktakeDevice(deviceProvider.get());
  }

  public static ClientStocktakeModule_ProvideStocktakeDeviceFactory create(
      Provider<AndroidStocktakeDevice> deviceProvider) {
    return new ClientStocktakeModule_ProvideStocktakeDeviceFactory(deviceProvider);
  }

  /**
   * A null result from the module method makes checkNotNullFromProvides throw, so consumers of
   * StocktakeDevice never receive null from this path.
   */
  public static StocktakeDevice provideStocktakeDevice(AndroidStocktakeDevice device) {
    return Preconditions.checkNotNullFromProvides(ClientStocktakeModule.INSTANCE.provideStocktakeDevice(device));
  }
}
