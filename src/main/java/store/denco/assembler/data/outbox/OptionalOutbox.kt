package store.denco.assembler.data.outbox

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Qualifier for an optional outbox dependency.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class OptionalOutbox
