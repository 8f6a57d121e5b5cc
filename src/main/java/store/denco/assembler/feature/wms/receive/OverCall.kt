package store.denco.assembler.feature.wms.receive

/**
 * ผลลัพธ์ของการเรียก 1 ครั้ง: [Ok] สำเร็จ | [Fail] error | [Denied] ไม่มีสิทธิ์
 */
internal sealed interface OverCall<out T> {
    data class Ok<out T>(val v: T) : OverCall<T>
    /**
     * Nothing plus out variance lets Fail and Denied stand in for any OverCall<T>.
     */
    data class Fail(val msg: String?) : OverCall<Nothing>
    data object Denied : OverCall<Nothing>
}
