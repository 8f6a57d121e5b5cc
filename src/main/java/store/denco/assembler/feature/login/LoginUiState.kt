package store.denco.assembler.feature.login

/**
 * Immutable screen snapshot, changed through copy(). The defaults are the first screen: QR mode,
 * badge frame, empty PIN draft, not loading, no error.
 */
data class LoginUiState(
    val phone: String = "",
    val password: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    /** Левая половина: true — режим QR-входа (по умолчанию). */
    val isQrMode: Boolean = true,
    /** Кадр сенсорной половины. [LoginFrame.BADGE] — по умолчанию. */
    val frame: LoginFrame = LoginFrame.BADGE,
    /** Крупная строка message zone. */
    val headline: String = "",
    /** Мелкое пояснение или null. */
    val hint: String? = null,
    /** Черновик PIN-кода — до [PIN_LENGTH] цифр. */
    val pin: String = "",
)
