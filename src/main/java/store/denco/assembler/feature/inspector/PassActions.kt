/*
 * Groups pass actions into a second, a main and a list of further ones.
 */
package store.denco.assembler.feature.inspector

data class PassActions(val second: PassAction, val main: PassAction, val more: List<PassAction>)
