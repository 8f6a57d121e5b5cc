package store.denco.assembler.feature.picking.place

/**
 * Coach wiring for the hero surfaces: the shown keys plus the seams to mark a key shown or skip.
 * [Off]: everything shown, no-op seams.
 */
class CoachUi(
    val shown: Set<String>,
    val onShown: (String) -> Unit,
    val onSkip: () -> Unit,
) {
    companion object {
        /**
         * Every key in PlaceCoachKeys.ALL counts as shown, so nothing remains to coach.
         */
        val Off = CoachUi(shown = PlaceCoachKeys.ALL.toSet(), onShown = {}, onSkip = {})
    }
}
