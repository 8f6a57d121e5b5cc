package store.denco.assembler.data.scan

/**
 * Сервисные метки, распознаваемые при скане.
 */
sealed class ServiceLabel {
    object Shortage : ServiceLabel()

    object PackZone : ServiceLabel()

    object Brack : ServiceLabel()
}
