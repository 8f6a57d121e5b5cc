/*
 * Marketplace filter options, each paired with a lowercase wire string.
 */
package store.denco.assembler.feature.rozysk

/** Фильтр МП. */
enum class RzMp(val wire: String) {
    /**
     * All sits beside the four named marketplaces as one option.
     */
    All("all"), Wb("wb"), Ozon("ozon"), Ym("ym"), Avito("avito")
}
