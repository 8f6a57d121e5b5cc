/*
 * Names the three scan stages a work step can be in.
 */
package store.denco.assembler.feature.wms.receive

enum class WorkStep { SCAN_WHAT, SCAN_WHERE, SCAN_NEXT }
