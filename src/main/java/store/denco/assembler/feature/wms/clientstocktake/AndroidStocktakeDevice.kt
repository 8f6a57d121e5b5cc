package store.denco.assembler.feature.wms.clientstocktake

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import store.denco.assembler.data.auth.JwtRole
import store.denco.assembler.data.store.SecureStore

/** Этот телефон: «назначено мне» — user_id из JWT (см. [JwtRole.userId]).
 *  Флаг обучения хранится в SharedPreferences устройства, ключ — на пользователя,
 *  поэтому разные сотрудники на одном телефоне видят обучение каждый по разу. */
@Singleton
class AndroidStocktakeDevice @Inject constructor(
    @ApplicationContext context: Context,
    private val secureStore: SecureStore,
) : StocktakeDevice {

    private val prefs: SharedPreferences = context.getSharedPreferences("client_stocktake", Context.MODE_PRIVATE)
    /**
     * Recomputed on each access, so it follows the currently stored token; without a user key,
     * every such user shares the "anon" flag.
     */
    private val key get() = "intro_seen_" + (JwtRole.userKey(secureStore.getAccessToken()) ?: "anon")

    override val userId: Int?
        get() = JwtRole.userId(secureStore.getAccessToken())

    override fun introSeen(): Boolean = prefs.getBoolean(key, false)

    override fun markIntroSeen() {
        // apply() updates memory at once and saves to disk later, so introSeen() returns true
        // immediately.
        prefs.edit().putBoolean(key, true).apply()
    }
}
