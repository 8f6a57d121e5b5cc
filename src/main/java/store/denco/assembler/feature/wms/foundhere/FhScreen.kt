/*
 * Names three screens, with ordinals in the order Place, Items, Result.
 */
package store.denco.assembler.feature.wms.foundhere

enum class FhScreen { Place, Items, Result }
