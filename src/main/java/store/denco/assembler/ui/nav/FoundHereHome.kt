package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

/** "Знайшовся тут". Усі параметри необов'язкові; з хаба відкривається без них. */
@Serializable
data class FoundHereHome(
    val channel: String = "hub",
    val placeCode: String? = null,
    val skuBarcode: String? = null,
    val skuCode: String? = null,
    val skuName: String? = null,
    val qty: Int = 0,
    val need: Int? = null,
    // номер замовлення/сесії; null, якщо відкрито з хаба.
    val orderLabel: String? = null,
    // режим входу; null — звичайний вхід.
    val auto: String? = null,
    // з приймання: очікуваний короб і вкладка; екран «Знайшовся тут» їх поки не читає.
    val expectedHandlingUnitId: String? = null,
    val defaultTab: Int = 0,
) : Dest {
    /**
     * Gated by Access.Wms, unlike Home; the hub builds this route with every default, so no SKU or
     * order fields are set.
     */
    override val access get() = Access.Wms

    override val tile: HubTile
        /**
         * The getter is composable because stringResource only works inside composition, so the
         * tile must be read from composable code.
         */
        @Composable get() = HubTile(
            stringResource(R.string.fh_title),
            stringResource(R.string.fh_hub_subtitle),
        )
}
