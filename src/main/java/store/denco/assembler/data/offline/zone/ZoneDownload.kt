package store.denco.assembler.data.offline.zone

/** Итог скачивания зоны — именованный, не угадывается по пустоте. */
sealed interface ZoneDownload {
    data object NoLink : ZoneDownload
    data object Empty : ZoneDownload
    /**
     * The message can be null, so a failure may arrive without any text.
     */
    data class Failed(val message: String?) : ZoneDownload
    data class Done(val session: ZoneSession) : ZoneDownload
}
