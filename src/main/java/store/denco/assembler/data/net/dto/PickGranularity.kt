/*
 * Defines four fixed pick granularity levels, including None, with no attached data or behavior.
 */
package store.denco.assembler.data.net.dto

enum class PickGranularity { Bin, Zone, Supplier, None }
