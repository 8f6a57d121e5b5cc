package store.denco.assembler.ui.nav

/** Title and subtitle shown for a destination on the hub. */
data class HubTile(val title: String, val subtitle: String)
