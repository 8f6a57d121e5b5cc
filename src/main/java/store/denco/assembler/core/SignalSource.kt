package store.denco.assembler.core

/**
 * The two scanner-driven capture surfaces where a signal is raised.
 *
 * [wire] is the exact `channel` string; it is pinned explicitly rather than derived from `name`,
 * so renaming a Kotlin identifier cannot change the wire format.
 */
enum class SignalSource(val wire: String) {
    /**
     * These strings are the wire values; renaming them changes the wire format.
     */
    Pick("pick"),
    Rozysk("rozysk"),
}
