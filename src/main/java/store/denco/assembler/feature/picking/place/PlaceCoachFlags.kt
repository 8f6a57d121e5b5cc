package store.denco.assembler.feature.picking.place

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import store.denco.assembler.data.auth.JwtRole
import store.denco.assembler.data.net.api.UiFlagsApi
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.accessToken

/* Хранилище однократных подсказок place-пикинга с синхронизацией через сервер.
 *
 * Локальный кэш + очередь ключей на отметку (pending) дают мгновенную отметку
 * подсказок и работу офлайн.
 *
 * Протокол: при синхронизации мержит серверные отметки; отметки, не ушедшие на сервер
 * (pending), ждут следующей попытки. PlaceCoachViewModel грузит набор при создании. */
@Singleton
class PlaceCoachFlags internal constructor(
    private val store: CoachStore,
    private val remote: CoachRemote,
    private val userKey: () -> String?,
) {
    @Inject
    constructor(
        @ApplicationContext context: Context,
        api: UiFlagsApi,
        secureStore: SecureStore,
    ) : this(
        store = PrefsCoachStore(context),
        remote = ApiCoachRemote(api),
        userKey = { JwtRole.userKey(secureStore.accessToken) },
    )

    private fun user(): String = userKey() ?: ANON

    /* Локальный набор отметок (мгновенно, офлайн). */
    internal fun local(): Set<String> = store.shown(user())

    /* Синхронизирует локальный кэш с сервером: сливает серверные отметки, досылает
     * локальные не доставленные, возвращает актуальный набор. Сбой сети → локальный. */
    internal suspend fun sync(): Set<String> {
        // Read once so every save in this call goes to the same user.
        val user = user()
        var shown = store.shown(user)
        var pending = store.pending(user)
        // Any server failure leaves shown and pending as they are, and the local pending keys are
        // still flushed.
        runCatching { remote.shown() }.getOrNull()?.let { server ->
            shown += server
            // Keys the server already has are not resent. For example, pending {2, 3} with server
            // {1, 2} leaves pending {3}.
            pending -= server
        }
        store.save(user, shown, flush(pending))
        return shown
    }

    /* Помечает подсказку(ки) просмотренной: мгновенно в кэше, затем на сервер. */
    internal suspend fun markShown(vararg keys: String): Set<String> {
        val user = user()
        val shown = store.shown(user) + keys
        val pending = store.pending(user) + keys
        // Saved before any network call so the keys stay queued if flushing fails or is
        // interrupted.
        store.save(user, shown, pending)
        store.save(user, shown, flush(store.pending(user)))
        return shown
    }

    /* Досылает отметки на сервер; возвращает те, что доставить не удалось. */
    private suspend fun flush(pending: Set<String>): Set<String> {
        val left = pending.toMutableSet()
        for (key in pending) {
            try {
                remote.mark(key)
                left.remove(key)
            } catch (e: Throwable) {
                // The first failure ends the loop, and that key and all keys not yet tried stay in
                // the returned set.
                break /* сбой — ждём следующей попытки */
            }
        }
        return left
    }

    companion object {
        /* Пользователь по умолчанию, если ключ не извлечён из токена. */
        const val ANON = "anon"
    }
}
