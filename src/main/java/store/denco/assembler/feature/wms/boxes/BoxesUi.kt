package store.denco.assembler.feature.wms.boxes

/** Вся поверхность — в UI-state, compose только рендерит. */
data class BoxesUi(
    val loading: Boolean = true,
    val error: Boolean = false,
    val session: BoxSession? = null,
    val online: Boolean = true,
    val queued: Int = 0,
    val result: BoxResult? = null,          // экран результата
    val printMissing: Boolean = false,      // ждём этикетку
    val sheet: BoxSheet = BoxSheet.None,
    val switchAsk: String? = null,          // подтверждение смены лота
) {
    /**
     * Null until a session exists; read from the session each time, so it is never stored
     * separately.
     */
    val layout: BoxLayout? get() = session?.layout
}
