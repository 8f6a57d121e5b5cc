package store.denco.assembler.feature.picking.place

/**
 * Стадия одного подозрительного наименования в сессии разбора.
 */
sealed interface SuspectStage {
    /**
     * Ответ на подсказку.
     * @property found количество (может отсутствовать)
     */
    data class Answer(
        val answer: String,
        val found: Int?,
    )

    /**
     * Carries no data, so one shared instance stands for every queued item.
     */
    data object Queued : SuspectStage

    /**
     * Подсказка.
     * @property failed ответ, который не удалось применить; null — ошибки не было
     */
    data class Ask(
        val failed: Answer? = null,
    ) : SuspectStage

    data object Skipped : SuspectStage

    /**
     * Окно отмены.
     * @property leftMs осталось до конца окна
     */
    data class Undo(
        val found: Int?,
        val leftMs: Long,
        val paused: Boolean = false,
    ) : SuspectStage

    /**
     * Unlike Undo, found cannot be null here; this stage always carries a count.
     */
    data class Less(
        val found: Int,
    ) : SuspectStage

    data object Yes : SuspectStage

    data object Done : SuspectStage
}
