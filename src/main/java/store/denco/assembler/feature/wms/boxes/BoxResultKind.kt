/*
 * Outcome severity of a box command, held in BoxResult.kind.
 */
package store.denco.assembler.feature.wms.boxes

enum class BoxResultKind { Ok, Warn, Err }
