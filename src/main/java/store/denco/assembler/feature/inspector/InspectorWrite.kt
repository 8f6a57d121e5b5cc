/*
 * Names the three kinds of inspector write: Bind, Move and Flag.
 */
package store.denco.assembler.feature.inspector

enum class InspectorWrite { Bind, Move, Flag }
