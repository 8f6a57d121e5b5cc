package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 撿貨格 claim 請求：送 `{location_id, handling_unit_id, sku_id, owner_tenant_id}`，
 * 回應由 [PickStopClaimResponse] 解析。
 *
 * 欄位：
 *  - [locationId]：目標格（可無）。
 *  - [handlingUnitId]：撿貨來源 HU（可無）。
 *  - [skuId]：本格商品。
 *  - [ownerTenantId]：商戶 ID。
 */
@Serializable
data class PickStopClaimRequest(
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("sku_id") val skuId: String,
    @SerialName("owner_tenant_id") val ownerTenantId: String,
)
