/*
 * Packages one view model's clearBanner call as a plain no-argument Function0 value.
 */
package store.denco.assembler.feature.inspector

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ScanInspectorClearBannerRef15(receiver: Any?) : FunctionReferenceImpl(
  0, receiver, ScanInspectorViewModel::class.java, "clearBanner", "clearBanner()V", 0,
), Function0<Unit> {
  /**
   * The bound receiver must be a ScanInspectorViewModel, or the cast throws.
   */
  override fun invoke() {
    (receiver as ScanInspectorViewModel).clearBanner()
  }
}
