package store.denco.assembler.feature.picking

import android.content.Context
import store.denco.assembler.R

/**
 * Область, в пределах которой работает сборщик: зона, стеллаж, проход,
 * клиент, маркетплейс или всё целиком ([All]).
 *
 * `label` / `emptyText` — готовый к показу текст про область; у [All] оба null.
 */
sealed interface PickScope {

    fun label(context: Context): String?

    fun emptyText(context: Context): String?

    /** Без области — всё целиком. */
    data object All : PickScope {
        override fun label(context: Context): String? = null
        override fun emptyText(context: Context): String? = null
    }

    data class Aisle(val code: String) : PickScope {
        override fun label(context: Context) = context.getString(
            R.string.pick_ui_scope_aisle_label, code,
        )
        override fun emptyText(context: Context) = context.getString(
            R.string.pick_ui_scope_aisle_empty, code,
        )
    }

    /** Область «клиент»; без имени подписывается общим словом «клиент». */
    data class Client(val companyId: Int, val name: String) : PickScope {
        override fun label(context: Context) =
            name.ifBlank { context.getString(R.string.wms_stock_word_client) }

        /**
         * Built from label, so a nameless client gets the generic word here too.
         */
        override fun emptyText(context: Context) =
            context.getString(R.string.pick_ui_scope_client_empty, label(context))
    }

    /** Область «маркетплейс» (wb / ozon / ym / avito). */
    data class Marketplace(val code: String) : PickScope {
        override fun label(context: Context): String {
            // Every code other than wb, ozon and ym maps to the avito string.
            val res = when (code) {
                "wb" -> R.string.rz_mp_wb_short
                "ozon" -> R.string.mp_ozon
                "ym" -> R.string.rz_mp_ym_short
                else -> R.string.rz_mp_avito_short // avito и всё неизвестное
            }
            return context.getString(res)
        }

        override fun emptyText(context: Context) =
            context.getString(R.string.pick_mp_empty, label(context))
    }

    /** Область «зона»; подписью служит сам код зоны. */
    data class Zone(val code: String) : PickScope {
        override fun label(context: Context) = code
        override fun emptyText(context: Context) = context.getString(R.string.zone_sub_empty)
    }

    /** Область «стеллаж». */
    data class Rack(val rackId: String, val code: String) : PickScope {
        override fun label(context: Context) = context.getString(R.string.pcard_title_rack, code)
        override fun emptyText(context: Context) = context.getString(R.string.pick_place_rack_empty, code)
    }

    companion object {
        /**
         * This list gates fromArgs. A code added here without its own branch in label is shown
         * with the avito text.
         */
        val MARKETPLACES = listOf("wb", "ozon", "ym", "avito")

        /**
         * Собирает область из аргументов.
         * Приоритет — зона, стеллаж, проход, клиент, маркетплейс, иначе всё
         * целиком (`All`).
         */
        fun fromArgs(
            rackId: String?,
            rackCode: String?,
            aisleCode: String?,
            companyId: Int?,
            clientName: String?,
            zoneCode: String? = null,
            marketplace: String? = null,
        ): PickScope = when {
            // Order of checks is the priority: a zone wins even if rack, aisle, client or
            // marketplace arguments are also set.
            !zoneCode.isNullOrBlank() -> Zone(zoneCode)
            // A rack needs only rackId; a null or blank rackCode becomes "?" so its label and
            // empty text still show something.
            !rackId.isNullOrBlank() -> Rack(rackId, rackCode.orEmpty().ifBlank { "?" })
            !aisleCode.isNullOrBlank() -> Aisle(aisleCode)
            // Zero or negative companyId means no client. A blank clientName is kept as is, and
            // label then falls back to the generic word.
            companyId != null && companyId > 0 ->
                Client(companyId, clientName.orEmpty())
            // Only the exact lowercase codes in MARKETPLACES pass. Any other value falls through
            // to All.
            marketplace != null && marketplace in MARKETPLACES -> Marketplace(marketplace)
            else -> All
        }
    }
}
