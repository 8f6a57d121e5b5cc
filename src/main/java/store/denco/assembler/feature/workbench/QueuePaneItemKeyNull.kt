/*
 * A function object that ignores its argument and always returns null.
 */
package store.denco.assembler.feature.workbench

// どの要素に対しても null を返す既定ラムダ
object QueuePaneItemKeyNull : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
