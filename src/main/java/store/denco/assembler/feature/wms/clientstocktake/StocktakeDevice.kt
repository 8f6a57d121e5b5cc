package store.denco.assembler.feature.wms.clientstocktake

/**
 * Специфика устройства, которой пользуется экран счёта. [userId] — пользователь текущей
 * операторской сессии.
 */
interface StocktakeDevice {
    val userId: Int?

    /** Разовая подсказка по кнопке при входе в ячейку — видели ли уже хоть раз. */
    fun introSeen(): Boolean
    /**
     * Pairs with introSeen(): records that the one-time hint has been shown.
     */
    fun markIntroSeen()
}
