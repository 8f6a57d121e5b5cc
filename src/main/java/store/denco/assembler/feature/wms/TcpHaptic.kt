/*
 * Maps each TCP sheet haptic kind to a HapticFeedbackConstants value, using newer constants only
 * at API levels that define them.
 */
package store.denco.assembler.feature.wms

import android.os.Build
import android.view.HapticFeedbackConstants

/** TCP 시트 햅틱 종류 — API 레벨에 맞는 HapticFeedbackConstants 값으로 매핑. */
enum class TcpHaptic {
    Press, Click, Segment, Release, Confirm, Reject, Long, Tick;

    /**
     * The api parameter defaults to the device's SDK level, so a caller can force a branch: for
     * example, 33 gives Segment CLOCK_TICK.
     */
    fun constant(api: Int = Build.VERSION.SDK_INT): Int = when (this) {
        Press -> HapticFeedbackConstants.VIRTUAL_KEY
        Click -> HapticFeedbackConstants.CONTEXT_CLICK
        Segment -> if (api >= 34) HapticFeedbackConstants.SEGMENT_FREQUENT_TICK else HapticFeedbackConstants.CLOCK_TICK
        // API 30 미만은 VIRTUAL_KEY 로 폴백.
        Release -> if (api >= 30) HapticFeedbackConstants.GESTURE_END else HapticFeedbackConstants.VIRTUAL_KEY
        // Below API 30, Confirm and Reject both give LONG_PRESS, so they feel identical there.
        Confirm -> if (api >= 30) HapticFeedbackConstants.CONFIRM else HapticFeedbackConstants.LONG_PRESS
        Reject -> if (api >= 30) HapticFeedbackConstants.REJECT else HapticFeedbackConstants.LONG_PRESS
        Long -> HapticFeedbackConstants.LONG_PRESS
        Tick -> HapticFeedbackConstants.CLOCK_TICK
    }
}
