/*
 * Groups hub entries into sections; the Other section has no title string resource.
 */
package store.denco.assembler.feature.home

import androidx.annotation.StringRes

import store.denco.assembler.R

internal enum class HubSection(@param:StringRes val title: Int?) {
    Work(R.string.hub_section_work),
    Stock(R.string.hub_section_stock),
    Other(null),
}
