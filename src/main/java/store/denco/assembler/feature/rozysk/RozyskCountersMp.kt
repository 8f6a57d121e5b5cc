package store.denco.assembler.feature.rozysk

import kotlinx.serialization.Serializable

// Счётчики лёжек по маркетплейсам.
@Serializable
data class RozyskCountersMp(
    val all: Int = 0,
    val wb: Int = 0,
    val ozon: Int = 0,
    val ym: Int = 0,
    val avito: Int = 0,
)
