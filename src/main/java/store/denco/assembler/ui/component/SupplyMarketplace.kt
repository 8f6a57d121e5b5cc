package store.denco.assembler.ui.component

import androidx.annotation.StringRes

import store.denco.assembler.R

/**
 * Маркетплейс поставки. [base] — slug базы, [labelRes] — строковый ресурс с подписью.
 */
enum class SupplyMarketplace(val base: String, @StringRes val labelRes: Int) {
    /**
     * Each base slug is set separately from the constant's name.
     */
    WB("wb", R.string.mp_wb),
    OZON("ozon", R.string.mp_ozon),
    YM("ym", R.string.mp_ym)
}
