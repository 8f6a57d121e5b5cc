package store.denco.assembler.data.auth

import android.content.Context
import android.util.Base64
import org.json.JSONObject
import store.denco.assembler.R

/**
 * Klasyfikacja roli z `active_org.custom_role`/`org_role` — tryby + scope SC.
 */
object JwtRole {
    /** Rola kierowcy. */
    const val DRIVER_ROLE = "warehouse_driver"

    /** Role z dostępem do trybu WMS. */
    internal val WMS_WORKER_ROLES = setOf(
        "warehouse_worker",
        "warehouse_supervisor",
        "org_owner",
        "org_admin",
        "owner",
        "admin",
    )

    /**
     * Mapa roli produktu WMS (`role_override`) -> rola WMS.
     * Niezmapowana rola → null (brak dostępu z tego źródła).
     */
    internal val WMS_CARD_ROLE_MAP = mapOf(
        "packer" to "warehouse_worker",
        "picker" to "warehouse_worker",
        "loader" to "warehouse_worker",
        "warehouse_worker" to "warehouse_worker",
        "warehouse_lead" to "warehouse_supervisor",
        "warehouse_manager" to "warehouse_supervisor",
    )

    /** Role platformowe z dostępem do WMS niezależnie od roli w organizacji. */
    internal val PLATFORM_BYPASS_ROLES = setOf("super_admin", "platform_admin")

    /** True, gdy token nie niesie żadnej roli. */
    fun unknownRole(token: String?): Boolean = roleClaim(token) == null

    fun modeAccess(token: String?): ModeAccess {
        // Any one source grants WMS: the platform bypass, the organisation role, or a mapped WMS
        // product role.
        val isWms = isPlatformAdmin(token) ||
            roleClaim(token) in WMS_WORKER_ROLES ||
            WMS_CARD_ROLE_MAP[wmsProductRole(token) ?: ""] in WMS_WORKER_ROLES
        val isDriver = roleClaim(token) == DRIVER_ROLE || wmsProductRole(token) == DRIVER_ROLE
        // Assembly and remark are granted to every token, including a null or undecodable one.
        return ModeAccess(assembly = true, remark = true, wms = isWms, driver = isDriver)
    }

    /** Platform bypass: `platform_role` na tokenie lub w active_org. */
    private fun isPlatformAdmin(token: String?): Boolean {
        val payload = decodePayload(token)
        // Either the top-level platform_role or the one inside active_org is enough for the
        // bypass.
        return nullIfBlank(payload?.optString("platform_role")) in PLATFORM_BYPASS_ROLES ||
            nullIfBlank(payload?.optJSONObject("active_org")?.optString("platform_role")) in PLATFORM_BYPASS_ROLES
    }

    /** Rola WMS produktu z `active_org.products[code=wms].role_override`. */
    private fun wmsProductRole(token: String?): String? {
        val payload = decodePayload(token) ?: return null
        val products = payload.optJSONObject("active_org")?.optJSONArray("products") ?: return null
        for (i in 0 until products.length()) {
            val product = products.optJSONObject(i) ?: continue
            // The first product with code wms decides. A blank override there returns null without
            // checking later entries.
            if (nullIfBlank(product.optString("code")) == "wms") {
                return nullIfBlank(product.optString("role_override"))
            }
        }
        return null
    }

    /** Scope SC z `active_org.warehouses[]`, fallback `active_org.warehouse_ids`. */
    fun warehouseScope(token: String?, context: Context): ScScope {
        // Legacy ids are read only when warehouses is absent. An empty warehouses array still
        // gives None, not the legacy list.
        val authorized = warehouses(token, context)
            ?: legacyWarehouses(token, context)
            ?: return ScScope.None
        return if (authorized.isNotEmpty()) ScScope.Authorized(authorized) else ScScope.None
    }

    /** Pełne `{id,name,primary}` z `active_org.warehouses[]`, deduped po `id`. */
    private fun warehouses(token: String?, context: Context): List<ScWarehouse>? {
        val array = decodePayload(token)?.optJSONObject("active_org")
            ?.optJSONArray("warehouses") ?: return null
        // distinctBy keeps the first entry for each id. For example, ids 5, 7, 5 become 5, 7.
        return buildList {
            for (i in 0 until array.length()) {
                val warehouse = array.optJSONObject(i) ?: continue
                // Int.MIN_VALUE marks a missing or non-numeric id, so that entry is skipped.
                val id = warehouse.optInt("id", Int.MIN_VALUE)
                if (id == Int.MIN_VALUE) continue
                add(
                    ScWarehouse(
                        id = id,
                        name = nullIfBlank(warehouse.optString("name"))
                            ?: context.getString(R.string.auth_warehouse_number, id),
                        primary = warehouse.optBoolean("primary", false),
                    ),
                )
            }
        }.distinctBy { it.id }
    }

    /**
     * Fallback: `active_org.warehouse_ids` (legacy). Tylko id, identyfikator zamiast nazwy.
     */
    private fun legacyWarehouses(token: String?, context: Context): List<ScWarehouse>? {
        val array = decodePayload(token)?.optJSONObject("active_org")
            ?.optJSONArray("warehouse_ids") ?: return null
        val ids = buildList {
            for (i in 0 until array.length()) {
                // Accepts ints, other numbers (truncated, so 3.9 becomes 3) and numeric strings.
                // Any other value is dropped.
                when (val raw = array.opt(i)) {
                    is Int -> add(raw)
                    is Number -> add(raw.toInt())
                    is String -> raw.toIntOrNull()?.let(::add)
                }
            }
        }.distinct()
        return ids.map { id ->
            ScWarehouse(id, context.getString(R.string.auth_warehouse_number, id), primary = false)
        }
    }

    /** Identyfikator konta (`sub` → `user_id` → null). */
    fun userKey(token: String?): String? {
        val payload = decodePayload(token) ?: return null
        // sub takes precedence over user_id. A blank or "null" sub falls through to user_id.
        return nullIfBlank(payload.optString("sub")) ?: nullIfBlank(payload.optString("user_id"))
    }

    /** Id konta z `sub`; null gdy brak/nie-liczba. */
    fun userId(token: String?): Int? = decodePayload(token)?.optString("sub")?.toIntOrNull()

    /**
     * Rola z JWT: `active_org.custom_role`, fallback `org_role`; przy blank/"null"
     * → null (traktowane jak brak claima).
     */
    private fun roleClaim(token: String?): String? {
        val org = decodePayload(token)?.optJSONObject("active_org") ?: return null
        return nullIfBlank(org.optString("custom_role"))
            ?: nullIfBlank(org.optString("org_role"))
    }

    private fun decodePayload(token: String?): JSONObject? {
        if (token.isNullOrBlank()) return null
        val parts = token.split(".")
        // Only the payload segment is decoded. The other segments are never read.
        if (parts.size < 2) return null
        return try {
            // A JWT payload is base64url without padding, hence these flags.
            val bytes = Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            JSONObject(String(bytes, Charsets.UTF_8))
        } catch (_: Exception) {
            null // uszkodzony payload/nieprawidłowy base64 → traktuj jak brak claimów
        }
    }

    /** opt*() zwraca "null" (String) dla claima JSON `null` — normalizuj do null. */
    private fun nullIfBlank(value: String?): String? =
        value?.takeIf { it.isNotBlank() && it != "null" }
}
