package store.denco.assembler.feature.wms

// How many entries get named.
private const val NAMED = 20
