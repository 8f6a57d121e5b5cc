package store.denco.assembler.feature.rozysk

/**
 * Колбэки экрана розыска — лямбды-события, которые экран зовёт
 * вместо прямых обращений к состоянию. У всех пустые defaults.
 */
class RzActions(
    val back: () -> Unit = {},
    // ═══ lobby ═══
    val retryQueue: () -> Unit = {},
    val loadMore: () -> Unit = {},
    val selectMp: (RzMp) -> Unit = {},
    val selectCabinet: (String?) -> Unit = {},
    val openFilters: () -> Unit = {},
    val closeFilters: () -> Unit = {},
    val setClientQuery: (String) -> Unit = {},
    val toggleFilter: (RzFilter) -> Unit = {},
    // ═══ очередь ═══
    val openOrder: (RozyskQueueItem) -> Unit = {},
    // ═══ заказ ═══
    val retryOrder: () -> Unit = {},
    val selectTab: (RzTab) -> Unit = {},
    val openPosition: (RozyskPosition) -> Unit = {},
    val declare: () -> Unit = {},
    val askRelease: (RozyskPosition?) -> Unit = {},
    val confirmRelease: () -> Unit = {},
    // ═══ места ═══
    val retryPlaces: () -> Unit = {},
    val toggleFold: () -> Unit = {},
    val openPicked: (RozyskPickedItem) -> Unit = {},
    // ═══ найти ═══
    val startFind: () -> Unit = {},
    val selectPlace: (String) -> Unit = {},
    val notHere: () -> Unit = {},
    val undoNotHere: () -> Unit = {},
    val retryNotHere: () -> Unit = {},
    val dismissFailure: () -> Unit = {},
    val askNowhere: () -> Unit = {},
    val cancelNowhere: () -> Unit = {},
    val confirmNowhere: () -> Unit = {},
    val skipProduct: () -> Unit = {},
    val rescan: () -> Unit = {},
    // ═══ шторка выбора стеллажа ═══
    val openShelfSheet: () -> Unit = {},
    val closeShelfSheet: () -> Unit = {},
    val pickShelf: (String) -> Unit = {},
    val qtyDelta: (Int) -> Unit = {},
    val record: () -> Unit = {},
    val toOrder: () -> Unit = {},
    val toQueue: () -> Unit = {},
    // ═══ стеллажи ═══
    val selectView: (Boolean) -> Unit = {},
    val resetFilters: () -> Unit = {},
    val retrySpots: () -> Unit = {},
    val loadMoreSpots: () -> Unit = {},
    val openSpot: (RozyskSpot) -> Unit = {},
    val openOrphans: () -> Unit = {},
    val retryOrphans: () -> Unit = {},
    val openOrphan: (RozyskOrphan) -> Unit = {},
    val confirmHere: () -> Unit = {},
    val acceptOtherShelf: () -> Unit = {},
    // ═══ беру со стеллажа ═══
    val stayOnSpot: () -> Unit = {},
    val toggleGroup: (RozyskSpotSku) -> Unit = {},
    val openLineSheet: (String?) -> Unit = {},
    val takeNoScan: (String) -> Unit = {},
    val takeAll: (String) -> Unit = {},
    val resetTake: (String) -> Unit = {},
    val takeAllSku: (String) -> Unit = {},
    val resetSkuTake: (String) -> Unit = {},
    val lineNotHere: (String) -> Unit = {},
    val openSpotOrder: (String) -> Unit = {},
    val openSpotPosition: (String) -> Unit = {},
    val recordSpot: () -> Unit = {},
    val retrySpotFailed: () -> Unit = {},
    val spotNext: () -> Unit = {},
    val toSpots: () -> Unit = {},
    // «Тут ничего нет» на стеллаже
    val spotEmpty: () -> Unit = {},
    val undoSpotEmpty: () -> Unit = {},
    val retrySpotEmpty: () -> Unit = {},
)
