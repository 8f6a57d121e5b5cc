/*
 * Presents KeyModule.provide as a Factory of Boolean; every get returns the boxed constant true.
 */
package store.denco.assembler.feature.picking.place;

import dagger.internal.Factory;

public final class PlaceContentsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PlaceContentsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PlaceContentsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: class initialization builds the single instance on the first create call, and
   * later calls reuse it.
   */
  private static final class InstanceHolder {
    static final PlaceContentsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PlaceContentsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
