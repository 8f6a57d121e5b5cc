package store.denco.assembler.feature.wms.returns

/** A titled step with a note. */
private class RouteStep(val title: String, val note: String)
