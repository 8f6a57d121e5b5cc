/*
 * Bundles an ActionSpec with a string tag into one immutable value.
 */
package store.denco.assembler.feature.picking

import store.denco.assembler.ui.component.ActionSpec

/**
 * Being a data class, two instances are equal when spec and tag match.
 */
internal data class PickOutcomeOrgan(
    val spec: ActionSpec,
    val tag: String
)
