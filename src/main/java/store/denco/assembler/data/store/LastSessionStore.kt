package store.denco.assembler.data.store

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Guarda em SharedPreferences SIMPLES (não criptografado), por usuário, o último
 * módulo aberto, o último dono escolhido e o último escopo de picking
 * (rua/rack/cliente). Também lembra se o scanner já foi visto.
 */
@Singleton
class LastSessionStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    /**
     * A plain, unencrypted file, separate from the encrypted store.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    fun rememberModule(userKey: String?, module: String) {
        if (userKey.isNullOrBlank()) return
        // Only one owner is kept per group. Saving for another user replaces the previous user's
        // value.
        prefs.edit().putString(KEY_MODULE_USER, userKey).putString(KEY_MODULE, module).apply()
    }

    /** Último módulo desta mesma pessoa — null se trocou de login ou nunca abriu. */
    fun module(userKey: String?): String? {
        // If the saved user differs, the value is hidden, so one login never sees another's
        // module.
        if (userKey.isNullOrBlank() || prefs.getString(KEY_MODULE_USER, null) != userKey) return null
        return prefs.getString(KEY_MODULE, null)
    }

    fun rememberOwner(userKey: String?, companyId: Int, label: String) {
        if (userKey.isNullOrBlank()) return
        prefs.edit()
            .putString(KEY_OWNER_USER, userKey)
            .putInt(KEY_OWNER_COMPANY, companyId)
            .putString(KEY_OWNER_LABEL, label)
            .apply()
    }

    /** Último dono escolhido por esta mesma pessoa — null se trocou de login ou
     *  nunca escolheu. */
    fun owner(userKey: String?): SavedOwner? {
        if (userKey.isNullOrBlank() || prefs.getString(KEY_OWNER_USER, null) != userKey) return null
        val label = prefs.getString(KEY_OWNER_LABEL, null) ?: return null
        // -1 means absent, so a real companyId of -1 also reads back as null.
        val companyId = prefs.getInt(KEY_OWNER_COMPANY, NO_COMPANY)
        if (companyId == NO_COMPANY) return null
        return SavedOwner(companyId, label)
    }

    /** Escopo de picking escolhido por esta mesma pessoa — kind ∈ rack/aisle/client/all. */
    fun rememberScope(userKey: String?, kind: String, id: String, label: String) {
        if (userKey.isNullOrBlank()) return
        val editor = prefs.edit().putString(KEY_SCOPE_USER, userKey)
        // For "all", id and label are ignored and the stored fields are cleared. The user is still
        // recorded, so scope() returns null for that user.
        if (kind == SCOPE_ALL) {
            editor.remove(KEY_SCOPE_KIND).remove(KEY_SCOPE_ID).remove(KEY_SCOPE_LABEL)
        } else {
            editor.putString(KEY_SCOPE_KIND, kind)
                .putString(KEY_SCOPE_ID, id)
                .putString(KEY_SCOPE_LABEL, label)
        }
        editor.apply()
    }

    /** Último escopo desta mesma pessoa — null se trocou de login, nunca escolheu,
     *  ou escolheu "todos" (equivalente ao default onde nenhum filtro é setado). */
    fun scope(userKey: String?): SavedScope? {
        if (userKey.isNullOrBlank() || prefs.getString(KEY_SCOPE_USER, null) != userKey) return null
        // All three fields must be present. If any one is missing, the result is null.
        val kind = prefs.getString(KEY_SCOPE_KIND, null) ?: return null
        val id = prefs.getString(KEY_SCOPE_ID, null) ?: return null
        val label = prefs.getString(KEY_SCOPE_LABEL, null) ?: return null
        return SavedScope(kind, id, label)
    }

    /** Marca o scanner como já visto; uma vez marcado, fica marcado. */
    fun rememberScannerSeen() {
        // Skips the write once the flag is set, so repeated calls cost only a read.
        if (prefs.getBoolean(KEY_SCANNER_SEEN, false)) return
        prefs.edit().putBoolean(KEY_SCANNER_SEEN, true).apply()
    }

    fun scannerSeen(): Boolean = prefs.getBoolean(KEY_SCANNER_SEEN, false)

    data class SavedOwner(val companyId: Int, val label: String)
    data class SavedScope(val kind: String, val id: String, val label: String)

    companion object {
        private const val PREFS_FILE = "assembler_last_session"
        private const val KEY_MODULE_USER = "last_module_user"
        private const val KEY_MODULE = "last_module"
        private const val KEY_OWNER_USER = "owner_user"
        private const val KEY_OWNER_COMPANY = "owner_company"
        private const val KEY_OWNER_LABEL = "owner_label"
        private const val KEY_SCOPE_USER = "pick_scope_user"
        private const val KEY_SCOPE_KIND = "pick_scope_kind"
        private const val KEY_SCOPE_ID = "pick_scope_id"
        private const val KEY_SCOPE_LABEL = "pick_scope_label"
        private const val KEY_SCANNER_SEEN = "scanner_seen"
        private const val NO_COMPANY = -1

        /** Tipos de escopo de picking. */
        const val SCOPE_RACK = "rack"
        const val SCOPE_AISLE = "aisle"
        const val SCOPE_CLIENT = "client"
        const val SCOPE_ALL = "all"

        /** Identificadores lembrados em [rememberModule]/[module]. */
        const val MODULE_WMS_STOCK = "wms_stock"
        const val MODULE_WMS_PICKING = "wms_picking"
    }
}
