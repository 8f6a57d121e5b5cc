/*
 * Pick record: picker id and name, time string and source, all nullable.
 */
package store.denco.assembler.feature.rozysk

data class RzPicked(
    val by: Long?,
    val name: String?,
    val at: String?,
    val from: RozyskPickedFrom?
)
