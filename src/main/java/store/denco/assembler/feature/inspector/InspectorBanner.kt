package store.denco.assembler.feature.inspector

/** Баннеры инспектора. */
sealed interface InspectorBanner {
    /** Нет связи; [stampMillis] — метка времени, если известна. */
    data class Offline(val stampMillis: Long?) : InspectorBanner

    /** Заказ на удержании. */
    data object OrderOnHold : InspectorBanner

    /** Скан кода ЧЗ. */
    data object Crpt : InspectorBanner

    /** Узкий скан с необязательной пометкой. */
    data class Narrow(val note: String?) : InspectorBanner

    /** Локация выключена. */
    data object LocationDisabled : InspectorBanner

    /** Отказ сервера; [callSupervisor] — нужно позвать старшего. */
    data class ServerRefused(val detail: String?, val callSupervisor: Boolean) :
        InspectorBanner

    /** Результат записи: OK или нет, [queued] — запись поставлена в очередь. */
    data class Written(val ok: Boolean, val detail: String?, val queued: Boolean) :
        InspectorBanner

    /** Совет с рекомендацией и необязательным кодом места. */
    data class Advice(val recommendation: String, val placeCode: String?) : InspectorBanner

    /** Неизвестный скан. */
    data object Unknown : InspectorBanner

    /** Неоднозначный скан → выбор из [total] вариантов. */
    data class Choice(val total: Int) : InspectorBanner
}
