/*
 * Names the two top-level tabs, Check and Tasks, of this inventory feature.
 */
package store.denco.assembler.feature.wms.inventory

enum class InvTab { Check, Tasks }
