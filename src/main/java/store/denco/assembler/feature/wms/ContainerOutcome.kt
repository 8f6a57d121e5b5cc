/*
 * Outcome text with an optional next-step line, null by default, and a tone.
 */
package store.denco.assembler.feature.wms

import store.denco.assembler.ui.component.OutcomeTone

data class ContainerOutcome(val what: String, val next: String? = null, val tone: OutcomeTone)
