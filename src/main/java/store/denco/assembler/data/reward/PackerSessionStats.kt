/*
 * Keeps one app-wide count of assembled units; increment raises it atomically and returns the new
 * value, so concurrent callers lose no update.
 */
package store.denco.assembler.data.reward

import java.util.concurrent.atomic.AtomicInteger

import javax.inject.Inject
import javax.inject.Singleton

/** Потокобезопасный счётчик собранных единиц. Области видимости приложения (singleton). */
@Singleton
class PackerSessionStats @Inject constructor() {
    private val assembled = AtomicInteger(0)

    fun increment(): Int = assembled.incrementAndGet()
    fun getCount(): Int = assembled.get()
}
