package store.denco.assembler.feature.picking.place

/**
 * 2000 ms, which is two seconds, for confirming exit.
 */
private const val EXIT_CONFIRM_WINDOW_MS = 2000L
