package store.denco.assembler.feature.picking.place

/* Ключи однократных coachmark'ов place-пикинга. Имена префикса place_pick_coach_N. */
object PlaceCoachKeys {
    const val FIRST_LOAD = "place_pick_coach_1"

    const val FIRST_SCAN = "place_pick_coach_2"

    const val FIRST_BOX = "place_pick_coach_3"

    /**
     * Every key, in the numeric order of its suffix.
     */
    val ALL = listOf(FIRST_LOAD, FIRST_SCAN, FIRST_BOX)
}
