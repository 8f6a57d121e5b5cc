package store.denco.assembler.feature.picking.place

/**
 * A fully resolved zone banner: title + subtitle + tone.
 */
data class BannerSpec(val title: String, val sub: String, val tone: BannerTone)
