package store.denco.assembler.feature.wms.foundhere

/** Тип номера места. */
enum class FhKindOfPlace { Cell, Box, Pallet }
