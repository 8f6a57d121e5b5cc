package store.denco.assembler.feature.wms.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 差異修正の適用結果。
 *
 * [action] だけが必須で、それ以外は応答に無ければ既定値になる。
 * [checkedPlaces] は適用時に確認された配置の記録。
 */
@Serializable
data class SpotApplied(
    val action: String,
    val reason: String = "",
    @SerialName("reason_label") val reasonLabel: String? = null,
    val qty: Int = 0,
    @SerialName("reverted_at") val revertedAt: String? = null,
    @SerialName("checked_places") val checkedPlaces: List<SpotChecked> = emptyList(),
)
