/*
 * Turns one view model's onCode into a one-argument function value, passing every string it is
 * called with to onCode.
 */
package store.denco.assembler.feature.inspector

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [ScanInspectorViewModel.onCode]. */
internal class ScanInspectorOnCodeRef15(receiver: Any?) : FunctionReferenceImpl(
  1, receiver, ScanInspectorViewModel::class.java, "onCode", "onCode(Ljava/lang/String;)V", 0,
), Function1<String, Unit> {
  /**
   * The cast works only when the bound receiver is a ScanInspectorViewModel.
   */
  override fun invoke(p0: String) {
    (receiver as ScanInspectorViewModel).onCode(p0)
  }
}
