/*
 * Chip data: label, nullable operation id, optional local id, false-by-default status flags,
 * optional code and before/after values.
 */
package store.denco.assembler.feature.wms.receive

data class ChipData(
  val label: String,
  val operationId: String?,
  val localId: String? = null,
  val pending: Boolean = false,
  val adjust: Boolean = false,
  val refused: Boolean = false,
  val undone: Boolean = false,
  val warn: Boolean = false,
  val code: String? = null,
  val before: Int? = null,
  val after: Int? = null,
)
