/*
 * Enumerates two primary options, BIND and UNIDENTIFIED, as a fixed choice.
 */
package store.denco.assembler.feature.wms.receive

enum class NotFoundPrimary {
    BIND,

    UNIDENTIFIED,
}
