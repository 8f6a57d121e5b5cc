/*
 * Content-type function that returns null for every put row.
 */
package store.denco.assembler.feature.wms.receive

object PutListNoKey : (PutRow) -> Any? {
    override fun invoke(item: PutRow): Any? = null
}
