package store.denco.assembler.feature.rozysk

import androidx.compose.ui.graphics.Color

/** Тональная раскраска: фон, цвет текста и признак свечения. */
class Tone(val bg: Color, val ink: Color, val halo: Boolean = false)
