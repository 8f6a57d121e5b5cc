/*
 * Records one queued print: the order, the labels counted and the creation time in milliseconds.
 */
package store.denco.assembler.feature.print

data class PrintJob(
    val orderId: Long,
    val labelCount: Int,
    val timestamp: Long = System.currentTimeMillis()
)
