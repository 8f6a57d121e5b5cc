/*
 * Sheet states: box code, digit finder, or pallet pick with optional error.
 */
package store.denco.assembler.feature.wms.receive

sealed interface BoxSheet {
  data class Box(val code: String) : BoxSheet

  data class Finder(val accepted: Boolean = true, val digits: String = "") : BoxSheet

  data class PalletPick(val code: String, val error: String? = null) : BoxSheet
}
