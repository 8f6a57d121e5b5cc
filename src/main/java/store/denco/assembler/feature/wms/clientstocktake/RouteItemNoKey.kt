package store.denco.assembler.feature.wms.clientstocktake

/** contentType строк маршрута: у всех строк он один и тот же. */
internal object RouteItemNoContentType : (Any) -> Any? {
    /**
     * Returns null for every item without looking at it, so all rows count as one content type.
     */
    override fun invoke(item: Any): Any? = null
}
