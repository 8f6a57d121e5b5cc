/*
 * Lets callers hold one view model's flag action as a two-argument function that forwards both
 * strings unchanged.
 */
package store.denco.assembler.feature.inspector

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [ScanInspectorViewModel.flag]. */
internal class ScanInspectorFlagRef15(receiver: Any?) : FunctionReferenceImpl(
  2, receiver, ScanInspectorViewModel::class.java, "flag", "flag(Ljava/lang/String;Ljava/lang/String;)V", 0,
), Function2<String, String?, Unit> {
  /**
   * The second argument may be null and passes straight through to flag.
   */
  override fun invoke(p0: String, p1: String?) {
    (receiver as ScanInspectorViewModel).flag(p0, p1)
  }
}
