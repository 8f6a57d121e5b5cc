/*
 * Three step values whose ordinals follow declaration order: CAMERA, NO_CAMERA, SUMMARY.
 */
package store.denco.assembler.feature.wms.receive

enum class UnidStep { CAMERA, NO_CAMERA, SUMMARY }
