package store.denco.assembler.feature.login

import android.content.Context

import store.denco.assembler.R

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import store.denco.assembler.core.AppCoroutineExceptionHandler
import store.denco.assembler.data.auth.AuthError
import store.denco.assembler.data.auth.AuthRepository
import store.denco.assembler.data.auth.AuthResult
import store.denco.assembler.data.auth.JwtRole
import store.denco.assembler.data.auth.SessionBus
import store.denco.assembler.data.store.LastSessionStore
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.accessToken

/** Длина кода доступа. */
const val PIN_LENGTH = 4

/** Секунда в мс. */
private const val SECOND_MS = 1000L

/** Таймаут бездействия на PIN-кадрах, мс. */
const val PIN_IDLE_MS = 60_000L

/** true, если кадр — один из PIN-кадров, а не кадр бейджа. */
val LoginFrame.isPin: Boolean get() = this != LoginFrame.BADGE

// Строки message zone: A_* — крупные заголовки, C_* — мелкие пояснения.
fun A_BADGE(context: Context): String = context.getString(R.string.login_headline_badge)
/**
 * Every A_* and C_* helper reads its text from the given Context on each call. The string
 * therefore follows that context's current locale and configuration, and nothing is cached here.
 */
fun A_BADGE_AGAIN(context: Context): String = context.getString(R.string.login_headline_badge_again)
fun A_WAIT(context: Context): String = context.getString(R.string.login_headline_wait)
fun A_PIN(context: Context): String = context.getString(R.string.login_headline_pin)
fun A_PIN_RETRY(context: Context): String = context.getString(R.string.login_headline_pin_retry)
fun A_PIN_SETUP(context: Context): String = context.getString(R.string.login_headline_pin_setup)
fun A_PIN_REPEAT(context: Context): String = context.getString(R.string.login_headline_pin_repeat)
fun A_LOCKED(context: Context): String = context.getString(R.string.login_headline_locked)
fun A_THROTTLED(context: Context): String = context.getString(R.string.login_headline_throttled)
fun A_NO_ACCESS(context: Context): String = context.getString(R.string.login_headline_no_access)

/**
 * These C_* hints fill LoginUiState.hint, which is nullable. A frame with no explanation uses null
 * rather than one of these strings.
 */
fun C_BADGE(context: Context): String = context.getString(R.string.login_hint_badge)
fun C_PIN(context: Context): String = context.getString(R.string.login_hint_pin_accepted)
fun C_PIN_SETUP(context: Context): String = context.getString(R.string.login_hint_pin_setup)
fun C_PIN_REPEAT(context: Context): String = context.getString(R.string.login_hint_pin_repeat)
fun C_PIN_MISMATCH(context: Context): String = context.getString(R.string.login_hint_pin_mismatch)
fun C_PIN_ALREADY_SET(context: Context): String = context.getString(R.string.login_hint_pin_already_set)
fun C_PIN_WRONG_NO_COUNTER(context: Context): String = context.getString(R.string.login_hint_pin_wrong_no_counter)
fun C_NOT_FOR_WAREHOUSE(context: Context): String = context.getString(R.string.login_hint_not_for_warehouse)
fun C_THROTTLED_NO_COUNTER(context: Context): String = context.getString(R.string.login_hint_throttled_no_counter)
fun C_NO_ACCESS(context: Context): String = context.getString(R.string.login_hint_no_access)
fun C_BADGE_REVOKED(context: Context): String = context.getString(R.string.login_hint_badge_revoked)
fun C_NOT_A_BADGE(context: Context): String = context.getString(R.string.login_hint_not_a_badge)

/*
 * Drives a login screen with two paths: a phone-and-password form, and a badge path where a
 * scanned QR badge is sent to authRepository, optionally with a PIN typed one digit at a time. All
 * visible state lives in one MutableStateFlow of LoginUiState, while the scanned badge and the
 * first PIN of a setup pair sit in private fields outside it. Every repository result goes through
 * applyResult and applyError, which pick a frame via toPinFrame, toBadgeFrame or toCountdownFrame.
 * Each of these first calls stopTimers, so an older idle or countdown job cannot overwrite a newer
 * frame. Callers learn of success through an onSuccess callback that receives a Boolean computed
 * from the stored access token.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    // Токен — для роли после входа и ключа прошлой сессии.
    private val secureStore: SecureStore,
    // Прошлый рабочий модуль пользователя.
    private val lastSession: LastSessionStore,
    @ApplicationContext private val context: Context,
    appExceptionHandler: AppCoroutineExceptionHandler,
) : ViewModel() {

    /**
     * Starts on the plain badge prompt texts; every other field keeps LoginUiState's defaults.
     */
    private val _uiState = MutableStateFlow(
        LoginUiState(
            headline = A_BADGE(context),
            hint = C_BADGE(context),
        ),
    )
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    // Модуль прошлой сессии текущего пользователя.
    fun resumeModule(): String? =
        lastSession.module(JwtRole.userKey(secureStore.accessToken))

    /**
     * Runs after _uiState exists because it is declared above; msg is passed to getString, so it
     * is a string resource id, and it replaces the initial hint.
     */
    init {
        // Разовое сообщение от сессионной шины показываем в подсказке.
        SessionBus.consumePendingMessage()?.let { msg ->
            _uiState.update { it.copy(hint = context.getString(msg)) }
        }
    }

    // Сбой корутины: возврат к фрейму бейджа с общей ошибкой.
    private val crashHandler = appExceptionHandler.handlerWith("login") {
        // Any exception escaping a launched login coroutine lands here. toBadgeFrame clears
        // loading, timers, badge and PIN, so the screen is never left stuck in the waiting state.
        toBadgeFrame(
            headline = A_BADGE_AGAIN(context),
            hint = errGeneric,
        )
        // Вне QR-режима ошибку показываем и в форме телефона/пароля.
        if (!_uiState.value.isQrMode) {
            // Both checks read state at failure time, so the error text follows whichever mode the
            // user is in when the coroutine fails.
            _uiState.update { it.copy(error = errGeneric) }
        }
    }

    // Таймер бездействия на ПИН-фрейме возвращает к фрейму бейджа.
    private var idleJob: Job? = null

    // Таймер отсчёта во фрейме блокировки/троттлинга.
    private var countdownJob: Job? = null

    // Считанный бейдж и первый ввод нового ПИНа (для сверки повтора) —
    // хранятся вне UI-состояния.
    private var pendingBadge: String? = null
    /**
     * Only meaningful while in PIN_REPEAT; clearBadge, a new scan and a mismatch all reset it.
     */
    private var firstPin: String? = null

    /**
     * No validation here; submit reads these values from the state snapshot when it is called.
     */
    fun onPhoneChange(value: String) = _uiState.update { it.copy(phone = value) }
    fun onPasswordChange(value: String) = _uiState.update { it.copy(password = value) }

    // Переключение между формой телефона/пароля и QR-режимом.
    fun onQrModeToggle() = _uiState.update { it.copy(isQrMode = !it.isQrMode, error = null) }

    // Считанный QR: бейдж → вход по бейджу; иначе вне ПИН-фрейма — возврат к
    // фрейму бейджа с подсказкой, на ПИН-фрейме — ничего.
    fun onQrScanned(qrToken: String, onSuccess: (Boolean) -> Unit) {
        // Blank scans are dropped silently.
        if (qrToken.isBlank()) return
        // While a request is in flight, further scans are ignored, so only one login runs at a
        // time.
        if (_uiState.value.loading) return
        if (!AuthRepository.looksLikeBadge(qrToken)) {
            // On any PIN frame a stray non-badge scan is ignored, so the digits already typed and
            // the current badge survive.
            if (!_uiState.value.frame.isPin) {
                toBadgeFrame(
                    headline = A_BADGE_AGAIN(context),
                    hint = C_NOT_A_BADGE(context),
                )
            }
            return
        }
        // A fresh badge discards any half-finished setup pair, so an old first PIN can never match
        // the new badge's repeat.
        pendingBadge = qrToken
        firstPin = null
        submitBadge(pin = null, onSuccess = onSuccess)
    }

    // --- ПИН ---------------------------------------

    fun onPinDigit(digit: Char, onSuccess: (Boolean) -> Unit) {
        val state = _uiState.value
        // A full PIN blocks further digits until the frame resets it; with PIN_LENGTH 4, a fifth
        // digit is ignored.
        if (!state.frame.isPin || state.loading || state.pin.length >= PIN_LENGTH) return
        val next = state.pin + digit
        _uiState.update { it.copy(pin = next) }
        // Example: "12" plus '3' gives "123", which is shorter than 4, so only the idle timer
        // restarts; "123" plus '4' falls through to the when below.
        if (next.length < PIN_LENGTH) {
            startIdleTimer()
            return
        }
        // state is the snapshot taken before the update, so frame is the one the last digit was
        // typed on.
        when (state.frame) {
            LoginFrame.BADGE -> Unit // недостижимо: проверка isPin выше
            LoginFrame.PIN -> submitBadge(pin = next, onSuccess = onSuccess)
            LoginFrame.PIN_SETUP -> {
                // Первый ввод запоминаем и просим повторить.
                firstPin = next
                // toPinFrame empties pin, so the repeat entry starts from zero digits.
                toPinFrame(
                    LoginFrame.PIN_REPEAT,
                    A_PIN_REPEAT(context),
                    C_PIN_REPEAT(context),
                )
            }
            LoginFrame.PIN_REPEAT -> {
                // Any difference, including a null firstPin, sends the user back to PIN_SETUP.
                if (next == firstPin) {
                    submitNewPin(next, onSuccess)
                } else {
                    // Не совпали — начинаем пару заново.
                    firstPin = null
                    toPinFrame(
                        LoginFrame.PIN_SETUP,
                        A_PIN_SETUP(context),
                        C_PIN_MISMATCH(context),
                    )
                }
            }
        }
    }

    fun onPinBackspace() {
        val state = _uiState.value
        // Nothing happens on an empty PIN; each deletion restarts the full idle minute.
        if (!state.frame.isPin || state.loading || state.pin.isEmpty()) return
        _uiState.update { it.copy(pin = it.pin.dropLast(1)) }
        startIdleTimer()
    }

    fun onPinCancel() {
        // Also drops the scanned badge and any first PIN through toBadgeFrame.
        toBadgeFrame(
            headline = A_BADGE(context),
            hint = C_BADGE(context),
        )
    }

    // Вход по считанному бейджу; ПИН необязателен.
    private fun submitBadge(pin: String?, onSuccess: (Boolean) -> Unit) {
        // Returns quietly if the badge was already cleared, for example by the idle timeout.
        val badge = pendingBadge ?: return
        if (_uiState.value.loading) return
        // Stops the idle timer so it cannot reset the frame while the request is pending.
        stopTimers()
        _uiState.update {
            it.copy(loading = true, error = null, headline = A_WAIT(context), hint = null)
        }
        // The headline switches to A_WAIT and loading blocks input until applyResult or
        // crashHandler ends the wait.
        viewModelScope.launch(crashHandler) {
            applyResult(authRepository.qrLogin(badge, pin), onSuccess)
        }
    }

    // Установка нового ПИНа для считанного бейджа.
    private fun submitNewPin(pin: String, onSuccess: (Boolean) -> Unit) {
        // Same guards and waiting state as submitBadge, but the repository sets the PIN instead of
        // logging in.
        val badge = pendingBadge ?: return
        if (_uiState.value.loading) return
        stopTimers()
        _uiState.update {
            it.copy(loading = true, error = null, headline = A_WAIT(context), hint = null)
        }
        viewModelScope.launch(crashHandler) {
            applyResult(authRepository.setPin(badge, pin), onSuccess)
        }
    }

    // Успех → сброс к фрейму бейджа и передача роли; ошибка → фрейм по причине.
    private fun applyResult(
        result: AuthResult,
        onSuccess: (Boolean) -> Unit,
    ) {
        when (result) {
            AuthResult.Success -> {
                // Clears the badge and first PIN so the next scan starts a fresh attempt.
                clearBadge()
                _uiState.update {
                    it.copy(
                        loading = false,
                        frame = LoginFrame.BADGE,
                        headline = A_BADGE(context),
                        hint = C_BADGE(context),
                        pin = "",
                    )
                }
                // The Boolean is computed from secureStore.accessToken as it stands after the
                // successful call.
                onSuccess(JwtRole.unknownRole(secureStore.accessToken))
            }
            is AuthResult.Error -> applyError(result)
        }
    }

    /**
     * PIN reasons go through toPinFrame and keep pendingBadge, so the next full PIN is sent with
     * the same badge. Every other reason goes through toBadgeFrame and drops it.
     */
    private fun applyError(e: AuthResult.Error) = when (e.reason) {
        AuthError.PIN_SETUP_REQUIRED -> toPinFrame(
            LoginFrame.PIN_SETUP,
            A_PIN_SETUP(context),
            C_PIN_SETUP(context),
        )
        AuthError.PIN_REQUIRED -> toPinFrame(
            LoginFrame.PIN,
            A_PIN(context),
            C_PIN(context),
        )

        // Неверный ПИН: остаёмся на ПИН-фрейме.
        AuthError.PIN_INVALID -> toPinFrame(
            LoginFrame.PIN,
            A_PIN_RETRY(context),
            // Число оставшихся попыток — если оно пришло.
            e.attemptsLeft?.let {
                // attemptsLeft is inserted into the format string; for example, 2 yields the
                // wrong-PIN text with the count 2.
                context.getString(R.string.login_hint_pin_wrong_with_count, it)
            } ?: C_PIN_WRONG_NO_COUNTER(context),
        )

        AuthError.PIN_ALREADY_SET -> toPinFrame(
            LoginFrame.PIN,
            A_PIN(context),
            C_PIN_ALREADY_SET(context),
        )
        // Returns to setup; the next full entry on PIN_SETUP overwrites any stale firstPin.
        AuthError.PIN_MALFORMED -> toPinFrame(
            LoginFrame.PIN_SETUP,
            A_PIN_SETUP(context),
            e.message ?: C_PIN_SETUP(context),
        )

        // e.message is shown only when there is no positive retry time.
        AuthError.BADGE_LOCKED -> toCountdownFrame(
            headline = A_LOCKED(context),
            retryAfterSeconds = e.retryAfterSeconds,
            noCounterHint = e.message,
            hint = ::lockedText,
        )
        AuthError.TOO_MANY_REQUESTS -> toCountdownFrame(
            headline = A_THROTTLED(context),
            retryAfterSeconds = e.retryAfterSeconds,
            noCounterHint = C_THROTTLED_NO_COUNTER(context),
            hint = ::throttledText,
        )

        // Every remaining branch drops the badge, so the user must scan again.
        AuthError.BADGE_ACCESS_NOT_GRANTED -> toBadgeFrame(
            headline = A_NO_ACCESS(context),
            hint = C_NO_ACCESS(context),
        )
        AuthError.BLOCKED -> toBadgeFrame(
            headline = A_NO_ACCESS(context),
            hint = C_NOT_FOR_WAREHOUSE(context),
        )
        AuthError.QR_NOT_FOUND -> toBadgeFrame(
            headline = A_BADGE_AGAIN(context),
            hint = C_BADGE_REVOKED(context),
        )
        AuthError.MALFORMED -> toBadgeFrame(
            headline = A_BADGE_AGAIN(context),
            hint = C_NOT_A_BADGE(context),
        )
        // A transport failure keeps the normal prompt headline rather than the "again" one.
        AuthError.NETWORK -> toBadgeFrame(
            headline = A_BADGE(context),
            hint = errNoConnection,
        )
        else -> toBadgeFrame(
            headline = A_BADGE_AGAIN(context),
            hint = e.message ?: errGeneric,
        )
    }

    // Переход на ПИН-фрейм с пустым ПИНом и новым таймером бездействия.
    private fun toPinFrame(frame: LoginFrame, headline: String, hint: String) {
        // Clears any countdown and restarts the idle minute, so each PIN frame gets its own 60
        // seconds.
        stopTimers()
        _uiState.update {
            it.copy(loading = false, frame = frame, headline = headline, hint = hint, pin = "")
        }
        startIdleTimer()
    }

    // Возврат к фрейму бейджа: таймеры, считанный бейдж и ПИН сбрасываются.
    private fun toBadgeFrame(headline: String, hint: String) {
        // Stops the idle timer so the BADGE frame stays put, and clears the badge so a later digit
        // cannot be submitted with it.
        stopTimers()
        clearBadge()
        _uiState.update {
            it.copy(
                loading = false,
                frame = LoginFrame.BADGE,
                headline = headline,
                hint = hint,
                pin = "",
            )
        }
    }

    // Фрейм бейджа с посекундным отсчётом в подсказке; по окончании —
    // исходные заголовок и подсказка. Без срока — нейтральная подсказка.
    private fun toCountdownFrame(
        headline: String,
        retryAfterSeconds: Int?,
        noCounterHint: String?,
        hint: (Int) -> String,
    ) {
        // With no usable retry time, the frame shows a static hint, falling back to the generic
        // error.
        if (retryAfterSeconds == null || retryAfterSeconds <= 0) {
            toBadgeFrame(headline = headline, hint = noCounterHint ?: errGeneric)
            return
        }
        toBadgeFrame(headline = headline, hint = hint(retryAfterSeconds))
        // Assigned after toBadgeFrame, because that call's stopTimers would cancel it. Example
        // with 3: hint(3) shows now, hint(2) after 1 s, hint(1) after 2 s, and the loop exits at
        // remaining 1.
        countdownJob = viewModelScope.launch {
            var remaining = retryAfterSeconds
            while (remaining > 1) {
                delay(1_000L)
                remaining -= 1
                _uiState.update { it.copy(hint = hint(remaining)) }
            }
            // The final second elapses, then the prompt texts return; the frame stays BADGE.
            delay(1_000L)
            _uiState.update {
                it.copy(
                    headline = A_BADGE(context),
                    hint = C_BADGE(context),
                )
            }
        }
    }

    // Минута без ввода — возврат к фрейму бейджа.
    private fun startIdleTimer() {
        // Cancelling first means only the latest keystroke or frame change counts toward the
        // minute.
        idleJob?.cancel()
        idleJob = viewModelScope.launch {
            delay(60_000L)
            toBadgeFrame(
                headline = A_BADGE(context),
                hint = C_BADGE(context),
            )
        }
    }

    // Останавливает таймеры бездействия и отсчёта.
    private fun stopTimers() {
        // Nulling the fields lets a later cancel treat them as absent.
        idleJob?.cancel()
        idleJob = null
        countdownJob?.cancel()
        countdownJob = null
    }

    /**
     * Frame and texts are untouched; callers update those themselves.
     */
    private fun clearBadge() {
        pendingBadge = null
        firstPin = null
    }

    fun submit(onSuccess: (Boolean) -> Unit) {
        // phone and password come from this snapshot, so edits made after the call do not affect
        // the request.
        val state = _uiState.value
        if (state.loading) return
        // A blank field is rejected locally without calling the repository.
        if (state.phone.isBlank() || state.password.isBlank()) {
            _uiState.update { it.copy(error = errBadCredentials) }
            return
        }
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch(crashHandler) {
            when (val result = authRepository.login(state.phone, state.password)) {
                AuthResult.Success -> {
                    _uiState.update { it.copy(loading = false) }
                    // Роль определяется по новому токену из secureStore.
                    onSuccess(JwtRole.unknownRole(secureStore.accessToken))
                }
                is AuthResult.Error ->
                    _uiState.update {
                        // A server-supplied message wins; otherwise messageFor maps the reason to
                        // text.
                        it.copy(loading = false, error = result.message ?: messageFor(result.reason))
                    }
            }
        }
    }

    /**
     * Only three reasons get their own text; every other reason gets the generic error.
     */
    private fun messageFor(reason: AuthError): String = when (reason) {
        AuthError.BAD_CREDENTIALS -> errBadCredentials
        AuthError.NETWORK -> errNoConnection
        AuthError.BADGE_NOT_ASSIGNED -> errBadgeNotAssigned
        else -> errGeneric
    }

    // Строки читаются из ресурсов при каждом обращении.
    private val errBadCredentials: String
        get() = context.getString(R.string.login_error_bad_credentials)
    /**
     * Being getters, these are read when used, so crashHandler and applyError pick up the current
     * string resources.
     */
    private val errGeneric: String
        get() = context.getString(R.string.login_error_generic)
    private val errBadgeNotAssigned: String
        get() = context.getString(R.string.login_error_badge_not_assigned)
    private val errNoConnection: String
        get() = context.getString(R.string.repo_transport_generic)

    // Оставшееся время блокировки как минуты и секунды.
    private fun lockedText(seconds: Int): String =
        context.getString(R.string.login_locked_hint, seconds / 60, seconds % 60)

    /**
     * The seconds are passed through unchanged, unlike lockedText, which splits them into minutes
     * and seconds.
     */
    private fun throttledText(seconds: Int): String =
        context.getString(R.string.login_throttled_hint, seconds)

    private companion object {
        // onPinDigit uses this value to decide when a PIN is complete and gets submitted.
        const val PIN_LENGTH = 4
    }
}
