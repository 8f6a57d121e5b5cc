/*
 * Three optional return identifiers, each null by default.
 */
package store.denco.assembler.feature.wms.returns

data class ReturnPick(
    val orderId: String? = null,
    val skuId: String? = null,
    val sellerReturnId: Long? = null,
)
