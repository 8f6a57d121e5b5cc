/*
 * Keeps coach progress per user in private SharedPreferences, storing the shown and pending sets
 * under separate user-suffixed keys.
 */
package store.denco.assembler.feature.picking.place

import android.content.Context

/** SharedPreferences-backed store — coach progress survives across app launches. */
internal class PrefsCoachStore(context: Context) : CoachStore {
    private val prefs = context.getSharedPreferences("place_pick_coach", Context.MODE_PRIVATE)
    /**
     * Copies the stored set; a user with nothing saved reads as empty.
     */
    override fun shown(user: String): Set<String> =
        prefs.getStringSet("shown_$user", emptySet()).orEmpty().toSet()
    override fun pending(user: String): Set<String> =
        prefs.getStringSet("pending_$user", emptySet()).orEmpty().toSet()
    /**
     * Replaces both sets in one edit, which apply writes asynchronously.
     */
    override fun save(user: String, shown: Set<String>, pending: Set<String>) {
        prefs.edit()
            .putStringSet("shown_$user", shown)
            .putStringSet("pending_$user", pending)
            .apply()
    }
}
