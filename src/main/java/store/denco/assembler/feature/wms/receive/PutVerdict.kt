/*
 * Enumerates fifteen named outcome values for putting items; the enum holds no logic or per-value
 * data.
 */
package store.denco.assembler.feature.wms.receive

enum class PutVerdict {
    WRITTEN,
    QUEUED,
    OPENED,
    SWAPPED,
    HAND,
    NOT_IN_RECEIPT,
    UNKNOWN,
    REFUSED,
    CLIENT_BOX,
    UNDONE,
    ERROR,
    RELEASED,
    NOT_FOUND,
    CRPT_REPEAT,
    TAKEN,
}
