/*
 * Holds the millisecond durations for the TCP sheet's animations as compile-time Int constants,
 * visible only inside this module because the object is internal.
 */
package store.denco.assembler.feature.wms

/** TCP 시트 모션 시간(ms) 상수. */
internal object TcpMs {
    const val SCRIM = 240
    const val LIFT = 520
    const val LIFT_STAGGER = 90
    const val LABEL_FADE = 200
    const val LABEL_STAGGER = 160
    const val FORM_OUT = 280
    const val SHEET_CLOSE = 240
    const val BANNER_IN = 360
    const val BANNER_OUT = 160
    const val DONE_HOLD = 650
    const val SPIN = 900
    const val CTA_BG = 260
    const val ROW_PICK = 160
    const val SHIMMER = 1600
    const val SEG_TEXT = 200
    const val CHECK = 380
}
