/*
 * ONE_TAP fixes quantity at 1, while TYPED uses the entered quantity.
 */
package store.denco.assembler.feature.wms.stock

enum class QuantityMode { ONE_TAP, TYPED }
