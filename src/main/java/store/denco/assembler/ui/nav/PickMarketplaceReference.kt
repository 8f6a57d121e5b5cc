package store.denco.assembler.ui.nav

import androidx.navigation.NavHostController

/** Bound reference to [openPickMarketplace] on the given controller. */
internal class PickMarketplaceReference(
    private val receiver: NavHostController,
) : (String) -> Unit {
    /**
     * Passes the query on unchanged, including an empty string; nothing is trimmed or checked.
     */
    override fun invoke(orderSearchQuery: String) =
        receiver.openPickMarketplace(orderSearchQuery)
}
