/*
 * The tone a BannerSpec carries: one of Idle, Ok or Err.
 */
package store.denco.assembler.feature.picking.place

enum class BannerTone { Idle, Ok, Err }
