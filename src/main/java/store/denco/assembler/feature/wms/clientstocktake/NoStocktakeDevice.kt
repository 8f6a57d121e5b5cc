package store.denco.assembler.feature.wms.clientstocktake

/** Устройство без пользователя: userId нет, интро считается просмотренным. */
internal object NoStocktakeDevice : StocktakeDevice {
    override val userId: Int? = null

    override fun introSeen(): Boolean = true

    /**
     * There is nothing to store, because introSeen is always true.
     */
    override fun markIntroSeen() {}
}
