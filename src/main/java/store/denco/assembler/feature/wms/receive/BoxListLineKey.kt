/*
 * Gives the key for a list index by passing that item to key.
 */
package store.denco.assembler.feature.wms.receive

internal class BoxListLineKey(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int) = key(items[index])
}
