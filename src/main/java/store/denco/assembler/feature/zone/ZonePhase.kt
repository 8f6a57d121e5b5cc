package store.denco.assembler.feature.zone

/**
 * Стадия карточки зоны.
 */
enum class ZonePhase { NotDownloaded, Downloading, Ready, Stale, Empty, Error, NoLink, Corrupt }
