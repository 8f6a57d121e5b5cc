/*
 * Holds a pick target's code, its kind and a list of path strings.
 */
package store.denco.assembler.feature.picking.component

data class PickTarget(
    val code: String,
    val kind: PickTargetKind,
    val path: List<String>,
)
