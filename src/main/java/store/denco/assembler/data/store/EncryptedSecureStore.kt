/*
 * Keeps the login tokens, printer IP, last resume time and picking selections in one encrypted
 * SharedPreferences file, behind the SecureStore interface. The init block builds the master key
 * and opens the file before any getter can run. Each getter reads its key with a null default.
 * Each setter goes through putStringOrRemove, so writing null deletes the key. Numbers are stored
 * as decimal text and parsed back on read. clear() drops the session and picking keys but keeps
 * the printer IP and last resume time.
 */
package store.denco.assembler.data.store

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@Singleton
class EncryptedSecureStore @Inject constructor(
    @ApplicationContext context: Context,
) : SecureStore {

    private val prefs: SharedPreferences

    init {
        // The file cannot be opened until the master key exists, so the key is built first, using
        // the AES256_GCM scheme.
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // AES256_SIV is deterministic, so a given key name always encrypts to the same stored
        // entry and lookups find it again; values use AES256_GCM.
        prefs = EncryptedSharedPreferences.create(
            context,
            PREFS_FILE,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    override fun getAccessToken(): String? = prefs.getString(KEY_ACCESS_TOKEN, null)
    override fun setAccessToken(value: String?) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a get
        // right after a set already sees the new value.
        prefs.edit().putStringOrRemove(KEY_ACCESS_TOKEN, value).apply()
    }

    override fun getRefreshToken(): String? = prefs.getString(KEY_REFRESH_TOKEN, null)
    override fun setRefreshToken(value: String?) {
        prefs.edit().putStringOrRemove(KEY_REFRESH_TOKEN, value).apply()
    }

    override fun getPrinterIp(): String? = prefs.getString(KEY_PRINTER_IP, null)
    override fun setPrinterIp(value: String?) {
        prefs.edit().putStringOrRemove(KEY_PRINTER_IP, value).apply()
    }

    // SharedPreferences não têm stream nativo: cada coleta emite apenas o valor
    // atual, sem observar mudanças posteriores.
    private val printerIpFlow = flow { emit(getPrinterIp()) }
    override fun getPrinterIpFlow(): Flow<String?> = printerIpFlow

    /** Epoch millis do último resume do app, guardado como texto. */
    override fun getLastResumeTimestamp(): Long? =
        prefs.getString(KEY_LAST_RESUME, null)?.toLongOrNull()
    /**
     * The value is stored as text, so 42 becomes "42"; stored text that toLongOrNull cannot parse
     * reads back as null.
     */
    override fun setLastResumeTimestamp(value: Long?) {
        prefs.edit().putStringOrRemove(KEY_LAST_RESUME, value?.toString()).apply()
    }

    /**
     * toIntOrNull gives null for non-numeric text or for a number outside the Int range.
     */
    override fun getSelectedSc(): Int? =
        prefs.getString(KEY_SELECTED_SC, null)?.toIntOrNull()
    override fun setSelectedSc(value: Int?) {
        prefs.edit().putStringOrRemove(KEY_SELECTED_SC, value?.toString()).apply()
    }

    override fun getSelectedScDay(): Long? =
        prefs.getString(KEY_SELECTED_SC_DAY, null)?.toLongOrNull()
    override fun setSelectedScDay(value: Long?) {
        prefs.edit().putStringOrRemove(KEY_SELECTED_SC_DAY, value?.toString()).apply()
    }

    override fun getCartCode(): String? = prefs.getString(KEY_CART_CODE, null)
    override fun setCartCode(value: String?) {
        prefs.edit().putStringOrRemove(KEY_CART_CODE, value).apply()
    }

    override fun getPickMode(): String? = prefs.getString(KEY_PICK_MODE, null)
    override fun setPickMode(value: String?) {
        prefs.edit().putStringOrRemove(KEY_PICK_MODE, value).apply()
    }

    /**
     * The printer IP and last resume timestamp are not removed here, so they survive a clear.
     */
    override fun clear() {
        prefs.edit()
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_REFRESH_TOKEN)
            .remove(KEY_SELECTED_SC)
            .remove(KEY_SELECTED_SC_DAY)
            .remove(KEY_CART_CODE)
            .remove(KEY_PICK_MODE)
            .apply()
    }

    /**
     * Removing the key on null brings back the getter's null default, so a never-set value and a
     * cleared value read the same way.
     */
    private fun SharedPreferences.Editor.putStringOrRemove(key: String, value: String?): SharedPreferences.Editor =
        if (value == null) remove(key) else putString(key, value)

    private companion object {
        const val PREFS_FILE = "assembler_secure_store"
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_REFRESH_TOKEN = "refresh_token"
        const val KEY_PRINTER_IP = "printer_ip"
        const val KEY_LAST_RESUME = "last_resume_timestamp"
        const val KEY_SELECTED_SC = "selected_sc"
        const val KEY_SELECTED_SC_DAY = "selected_sc_day"
        const val KEY_CART_CODE = "pick_cart_code"
        const val KEY_PICK_MODE = "pick_mode"
    }
}
