/*
 * Lists the tones a closing-receipt line can carry; each ReceiptLine holds exactly one.
 */
package store.denco.assembler.feature.picking

enum class ReceiptTone { Done, Problem, Clean, Cart, Attention, Error, Pending, Info, Reserve }
