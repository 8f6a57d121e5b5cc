package store.denco.assembler.feature.print;

/**
 * Lazy map key for the view model binding in {@code BindsModule}.
 */
public final class PrintViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The fully qualified class name used to key the target class.
   */
  public static String lazyClassKeyName = "store.denco.assembler.feature.print.PrintViewModel";

  /**
   * Keeps a reference to the keyed class's type.
   */
  static PrintViewModel keepFieldType;
}
