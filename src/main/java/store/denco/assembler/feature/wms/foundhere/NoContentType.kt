/*
 * Content-type lookup that ignores its argument and always returns null.
 */
package store.denco.assembler.feature.wms.foundhere

/** content-type по умолчанию — null. */
internal class NoContentType : (Any?) -> Nothing? {
    /**
     * The Nothing? return type means null is the only possible result.
     */
    override operator fun invoke(p1: Any?): Nothing? {
        return null
    }
}
