/*
 * Supplies PlaceCoachViewModel by resolving one PlaceCoachFlags provider on each get and handing
 * the result to the constructor through newInstance.
 */
package store.denco.assembler.feature.picking.place;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlaceCoachViewModel_Factory implements Factory<PlaceCoachViewModel> {
  private final Provider<PlaceCoachFlags> flagsProvider;

  private PlaceCoachViewModel_Factory(Provider<PlaceCoachFlags> flagsProvider) {
    this.flagsProvider = flagsProvider;
  }

  @Override
  public PlaceCoachViewModel get() {
    return newInstance(flagsProvider.get());
  }

  public static PlaceCoachViewModel_Factory create(Provider<PlaceCoachFlags> flagsProvider) {
    return new PlaceCoachViewModel_Factory(flagsProvider);
  }

  /**
   * Static path for callers that already hold a PlaceCoachFlags, bypassing any provider.
   */
  public static PlaceCoachViewModel newInstance(PlaceCoachFlags flags) {
    return new PlaceCoachViewModel(flags);
  }
}
