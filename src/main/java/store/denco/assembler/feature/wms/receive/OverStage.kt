/*
 * Over dialog stages: ASK first, PAD enters a quantity, SENT ends.
 */
package store.denco.assembler.feature.wms.receive

enum class OverStage { ASK, PAD, SENT }
