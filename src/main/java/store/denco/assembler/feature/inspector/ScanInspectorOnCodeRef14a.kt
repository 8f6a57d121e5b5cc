/*
 * Exposes one view model's onCode handler as a one-argument function, so a code string is handed
 * straight to it.
 */
package store.denco.assembler.feature.inspector

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [ScanInspectorViewModel.onCode]. */
internal class ScanInspectorOnCodeRef14a(receiver: Any?) : FunctionReferenceImpl(
  1, receiver, ScanInspectorViewModel::class.java, "onCode", "onCode(Ljava/lang/String;)V", 0,
), Function1<String, Unit> {
  /**
   * The cast throws unless the bound receiver is a ScanInspectorViewModel.
   */
  override fun invoke(p0: String) {
    (receiver as ScanInspectorViewModel).onCode(p0)
  }
}
