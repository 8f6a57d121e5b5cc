/*
 * Records places, photo count and optional reason for one resolved point.
 */
package store.denco.assembler.feature.wms.driver

data class PointDone(
    val places: Int,
    val photos: Int,
    val reason: Int? = null,
)
