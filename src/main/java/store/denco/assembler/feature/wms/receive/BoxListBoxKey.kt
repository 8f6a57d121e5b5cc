/*
 * Gives the key for a list index by passing items[index] to key.
 */
package store.denco.assembler.feature.wms.receive

internal class BoxListBoxKey(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int) = key(items[index])
}
