/*
 * Lists the three kinds of move target a SplitTarget can hold.
 */
package store.denco.assembler.feature.wms

enum class SplitTargetKind { Address, Box, Pallet }
