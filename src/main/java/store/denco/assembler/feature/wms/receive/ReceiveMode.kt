package store.denco.assembler.feature.wms.receive

/** Что предстоит сделать с только что принятым товаром. */
enum class ReceiveMode {
    /** Положить на полку. */
    SHELF,

    /** Доложить в короб. */
    BOX,

    /** Доложить на паллет. */
    PALLET,

    /** Распаковать. */
    UNPACK,

    /** Просто оставить, без раскладки. */
    PUT,
}
