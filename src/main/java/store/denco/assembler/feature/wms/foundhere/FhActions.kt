package store.denco.assembler.feature.wms.foundhere

/** Коллбэки экрана FH; по умолчанию — no-op. */
class FhActions(
    val back: () -> Unit = {},
    val noLabel: () -> Unit = {},
    val dismiss: () -> Unit = {},
    val keypad: (String) -> Unit = {},
    val digit: (Char) -> Unit = {},
    val backspace: () -> Unit = {},
    val keypadOk: () -> Unit = {},
    val done: () -> Unit = {},
    val retry: () -> Unit = {},
    val next: () -> Unit = {},
    val sendAndSwitch: () -> Unit = {},
    val openPlace: (String) -> Unit = {},
)
