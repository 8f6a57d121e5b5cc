package store.denco.assembler.data.print

// Вердикт выдачи этикеток по коду ответа.
enum class LabelVerdict {
    /** LABEL_OK. */
    Получен,

    /**
     * fromCode never returns this value, since no code string maps to it.
     */
    ОшибкаПринтера,

    /** Пустой/неизвестный код. */
    ОшибкаСервера,
    НеГотов,
    СкладНеНазначен,
    ;

    val isReceived: Boolean
        get() = this == Получен

    /**
     * A null code falls through to else, so it also gives ОшибкаСервера.
     */
    companion object {
        /** Код сравнивается без пробелов по краям и без учёта регистра; неизвестный/пустой → ОшибкаСервера. */
        fun fromCode(code: String?): LabelVerdict = when (
            code?.trim()?.uppercase()
        ) {
            "LABEL_OK" -> Получен

            "NOT_READY" -> НеГотов

            "SC_UNRESOLVED" -> СкладНеНазначен

            else -> ОшибкаСервера
        }
    }
}
