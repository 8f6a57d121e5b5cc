package store.denco.assembler.feature.zone

/** Вид полосы и данные, которые она показывает. */
sealed interface StripKind {
    data object Hidden : StripKind
    data class Off(val waiting: Int, val until: String?) : StripKind
    data class Decide(val n: Int) : StripKind
    /**
     * Progress is carried as two counts, sent so far out of total.
     */
    data class Sending(val sent: Int, val total: Int) : StripKind
    data class Done(val n: Int) : StripKind
}
