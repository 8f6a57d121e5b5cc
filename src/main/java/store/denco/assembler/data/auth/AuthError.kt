package store.denco.assembler.data.auth

/**
 * Типизированная причина ошибки auth.
 */
enum class AuthError {
    BAD_CREDENTIALS,      // 401 — неверный телефон/пароль
    TERMINATED,           // 403 — аккаунт уволен
    LOCKED,               // 423 — аккаунт заблокирован
    /**
     * Set for any login response whose accessToken is null or blank. No tokens are stored then.
     */
    MULTI_ORG,            // логин без accessToken в ответе
    BADGE_NOT_ASSIGNED,   // QR-вход: нет accessToken, но есть sessionToken
    QR_NOT_FOUND,         // 404
    MALFORMED,            // 422 / QR_TOKEN_MALFORMED
    /**
     * Used by badge endpoints only, for a 403 whose body has no error_code.
     */
    BLOCKED,              // 403 без error_code
    NETWORK,              // нет связи / IOException
    GENERIC,              // прочее
    // ── QR/PIN эндпоинты ──
    PIN_SETUP_REQUIRED,       // PIN не настроен, нужна первая установка
    PIN_REQUIRED,             // PIN не отправлен
    PIN_INVALID,              // неверный PIN
    PIN_MALFORMED,            // PIN не отвечает политике
    PIN_ALREADY_SET,          // 409 — PIN уже настроен
    /**
     * Also used for a 403 carrying an unrecognized error_code.
     */
    BADGE_ACCESS_NOT_GRANTED, // 403 BADGE_ACCESS_NOT_GRANTED
    BADGE_LOCKED,             // 423 — бейдж заблокирован
    TOO_MANY_REQUESTS,        // 429 — слишком много запросов
}
