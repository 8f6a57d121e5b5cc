package store.denco.assembler.feature.picking

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.ui.unit.IntOffset

/**
 * Единый ритм движения экрана комплектации.
 *
 * Все переходы, появления и отклики живут на одной шкале длительностей
 * и ease/spring-кривых.
 *
 * Spring-кривые — для откликов с отдачей; tween — для переходов
 * экрана/состояния.
 *
 * ## Карта длительностей и амплитуд
 *
 *  - [PRESS_SCALE] — скейл при нажатии.
 *  - [POP_MS] — всплывашки-чипы.
 *  - [FADE_MS] — нейтральный фейд.
 *  - [PLACEMENT_MS] — перемещение слотов.
 *  - [STATE_MS] — переход состояния/экрана.
 *  - [BANNER_MS] — баннер-подтверждение.
 *  - [TICK_MS] — тик счётчика.
 *  - [PULSE_FROM]/[SHAKE_FROM_DP] — амплитуды обратной связи.
 *  - [STD_MS] — стандартный переход.
 *  - [BAR_MS] — прогресс-бары.
 *  - [HALO_MS] — ореол скан-рамки.
 *  - [COUNT_MS] — пересчёт числа.
 *  - [HOLD_MS] — удержание авто-исчезающей обратной связи.
 */
internal object PickMotion {

    // ── Длительности ──────────────────────────────────────────────────────
    /** Основной переход состояния/экрана. */
    const val STATE_MS = 180

    /** Перемещение/перегруппировка слота. */
    const val PLACEMENT_MS = 250

    /** Нейтральный фейд (без изменения пространства). */
    const val FADE_MS = 120

    /** Баннер-подтверждение. */
    const val BANNER_MS = 150

    /** Тик счётчика. */
    const val TICK_MS = 100

    /** Прогресс-бары. */
    const val BAR_MS = 150

    /** Всплывашки-чипы. */
    const val POP_MS = 180

    /** Стандартный переход. */
    const val STD_MS = 200

    /** Ореол скан-рамки: медленное дыхание. */
    const val HALO_MS = 600

    /** Пересчёт числа. */
    const val COUNT_MS = 360

    // ── Удержание авто-исчезающей обратной связи ─────────────────────────
    /** Пауза чтения авто-исчезающей обратной связи. */
    const val HOLD_MS = 900L

    // ── Амплитуды обратной связи ─────────────────────────────────────────
    /** Скейл при нажатии. */
    const val PRESS_SCALE = 0.96f

    /** Стартовый скейл пульса. */
    const val PULSE_FROM = 0.94f

    /** Стартовый скейл всплывашки. */
    const val POP_FROM = 0.55f

    /** Стартовый скейл тика счётчика. */
    const val TICK_FROM = 1.22f

    /** Начальная прозрачность на тике. */
    const val TICK_ALPHA_FROM = 0.5f

    /** Амплитуда шейка, dp. */
    const val SHAKE_FROM_DP = 9f

    // ── Готовые tween-спеки ───────────────────────────────────────────────
    /** Стандартное движение состояния/экрана. */
    fun <T> state(): FiniteAnimationSpec<T> =
        tween(durationMillis = STATE_MS, easing = FastOutSlowInEasing)

    /** Перемещение/реорганизация слота (IntOffset). */
    fun placement(): FiniteAnimationSpec<IntOffset> =
        tween(durationMillis = PLACEMENT_MS, easing = FastOutSlowInEasing)

    /** Нейтральный фейд (включение/выключение без изменения пространства). */
    fun <T> fade(): FiniteAnimationSpec<T> =
        tween(durationMillis = FADE_MS, easing = FastOutSlowInEasing)

    /** Баннер-подтверждение. */
    fun <T> banner(): FiniteAnimationSpec<T> = tween(durationMillis = BANNER_MS)

    /** Тик счётчика. */
    fun <T> tick(): FiniteAnimationSpec<T> =
        tween(durationMillis = TICK_MS, easing = FastOutSlowInEasing)

    /** Анимация прогресс-бара. */
    fun <T> bar(): FiniteAnimationSpec<T> =
        tween(durationMillis = BAR_MS, easing = FastOutSlowInEasing)

    /** Появление всплывашек-чипов. */
    fun <T> pop(): FiniteAnimationSpec<T> =
        tween(durationMillis = POP_MS, easing = FastOutSlowInEasing)

    /** Стандартная анимация переходов на «подчёркнутой» кривой. */
    fun <T> std(): FiniteAnimationSpec<T> =
        tween(durationMillis = STD_MS, easing = CubicBezierEasing(0.2f, 0f, 0f, 1f))

    // ── Готовые пружинные спеки ───────────────────────────────────────────
    /** Короткая упругая пружина. */
    fun <T> springSnappy(): FiniteAnimationSpec<T> =
        spring(dampingRatio = 0.75f, stiffness = 700f)

    /** Мягкая пружина. */
    fun <T> springGentle(): FiniteAnimationSpec<T> =
        spring(dampingRatio = 0.85f, stiffness = 300f)

    /** Отдающая пружина с заметным отскоком. */
    fun <T> springBounce(): FiniteAnimationSpec<T> =
        spring(dampingRatio = 0.45f, stiffness = 520f)

    /** Быстрая, слабо демпфированная осцилляция для шейка. */
    fun <T> springShake(): FiniteAnimationSpec<T> =
        spring(dampingRatio = 0.22f, stiffness = 900f)

    /** Медленное дыхание ореола. */
    fun <T> halo(): FiniteAnimationSpec<T> =
        tween(durationMillis = HALO_MS, easing = CubicBezierEasing(0.2f, 0f, 0f, 1f))

    /** Плавный пересчёт числа. */
    fun <T> count(): FiniteAnimationSpec<T> =
        tween(durationMillis = COUNT_MS, easing = CubicBezierEasing(0.2f, 0f, 0f, 1f))
}
