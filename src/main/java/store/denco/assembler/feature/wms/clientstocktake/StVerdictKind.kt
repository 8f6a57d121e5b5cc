package store.denco.assembler.feature.wms.clientstocktake

enum class StVerdictKind {
    /**
     * Ready is the kind a default StVerdict carries; the other kinds report a scan outcome.
     */
    Ready, AllFound, Partial, Counted, Cz, CzLinked, Extra, Duplicate,
    ForeignGtin, ForeignOwner, Unknown, Queued, Refused, EmptyCell,
    /** Оператор пришёл на пустую ячейку — нужно заполнить её шапку (tara_hu+вес). */
    Opening,
    /** Короб сам оказался на полке — счёта нет, ячейка переквалифицирована в переучёт. */
    BoxHere,
    /** Позицию убрали вместе с подписью. */
    Voided,
    /** Ничего не открепилось: уже убрана или номер не с этой ячейки. */
    NoCz,
}
