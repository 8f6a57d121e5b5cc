package store.denco.assembler.feature.rozysk;

/**
 * Lazy map key for the view model binding in {@code BindsModule}.
 */
public final class RozyskViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The fully qualified class name used to key the target class.
   */
  public static String lazyClassKeyName = "store.denco.assembler.feature.rozysk.RozyskViewModel";

  /**
   * Keeps a reference to the keyed class's type.
   */
  static RozyskViewModel keepFieldType;
}
