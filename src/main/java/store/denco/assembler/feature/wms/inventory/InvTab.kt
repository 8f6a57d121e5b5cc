package store.denco.assembler.feature.wms.inventory

/**
 * Top-level tabs of the section.
 */
internal enum class InvTab { Check, Tasks }
