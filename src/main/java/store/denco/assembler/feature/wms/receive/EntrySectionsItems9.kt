package store.denco.assembler.feature.wms.receive

// contentType по умолчанию для items: всегда null
object EntrySectionsItems9 {
    /**
     * Return type Nothing? admits only null, so the item is never read.
     */
    operator fun invoke(item: Any?): Nothing? = null
}
