package store.denco.assembler.data.reward

import android.content.Context

import store.denco.assembler.R

/** Ставки вознаграждения сборщика за единицу по городу склада. */
object PackerRewardConfig {

    private fun ratesByCity(context: Context): Map<String, Int> = mapOf(
        context.getString(R.string.protocol_city_ekaterinburg) to 35,
        context.getString(R.string.protocol_city_ryazan)       to 41
    )

    /** Ставка за единицу по городу склада, или `null`, если город не сконфигурирован.
     *  [city] null/пусто — тоже null.
     *
     *  Сначала ищется точное совпадение, затем первый город словаря, который входит в [city]
     *  как подстрока без учёта регистра. */
    fun rateForCity(context: Context, city: String?): Int? {
        val c = city?.trim().orEmpty()
        if (c.isEmpty()) return null
        val table = ratesByCity(context)
        return table[c] ?: table.entries.firstOrNull { (zone, _) ->
            c.contains(zone, ignoreCase = true)
        }?.value
    }
}
