/*
 * Function object that passes a fixed cabinet name to selectCabinet.
 */
package store.denco.assembler.feature.rozysk

internal class SelectCabinetAction(private val actions: RzActions, private val name: String) : () -> Unit {
    override fun invoke() = actions.selectCabinet(name)
}
