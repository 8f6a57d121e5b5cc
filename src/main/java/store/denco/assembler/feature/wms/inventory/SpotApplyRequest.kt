package store.denco.assembler.feature.wms.inventory

import kotlinx.serialization.Serializable

/**
 * 差異修正を適用するリクエスト。[action] は操作の種別、[reason] はその理由で、どちらも必須。
 */
@Serializable
data class SpotApplyRequest(
    val action: String,
    val reason: String,
)
