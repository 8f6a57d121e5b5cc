/*
 * Five scan outcomes; toneSequence and scanFeel map each one, and only APPLIED gets no haptic.
 */
package store.denco.assembler.data.scan

enum class ScanOutcome {
    ACCEPTED,

    APPLIED,

    ERROR,

    TASK_DONE,

    WARN,
}
