/*
 * Maps a list index to a content type by passing items[index] to contentType.
 */
package store.denco.assembler.feature.wms.receive

internal class BoxListLineContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int) = contentType(items[index])
}
