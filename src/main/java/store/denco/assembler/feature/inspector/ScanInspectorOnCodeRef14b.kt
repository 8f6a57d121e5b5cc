/*
 * Wraps onCode on a bound view model as a Function1, forwarding each string it gets to that
 * handler.
 */
package store.denco.assembler.feature.inspector

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [ScanInspectorViewModel.onCode]. */
internal class ScanInspectorOnCodeRef14b(receiver: Any?) : FunctionReferenceImpl(
  1, receiver, ScanInspectorViewModel::class.java, "onCode", "onCode(Ljava/lang/String;)V", 0,
), Function1<String, Unit> {
  /**
   * The receiver given at construction must be a ScanInspectorViewModel, or the cast fails here.
   */
  override fun invoke(p0: String) {
    (receiver as ScanInspectorViewModel).onCode(p0)
  }
}
