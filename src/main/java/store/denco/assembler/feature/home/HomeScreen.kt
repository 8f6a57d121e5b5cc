/*
 * Builds the hub home screen, which lists the modes the current role may open and sends each tap,
 * search result or scanned code to a destination through onOpen. HomeScreen filters APP_HUB by
 * access and by whether a tile exists, then picks one of three layouts from the width class:
 * HubTileColumn cards in one row, a two-column grid of the same cards, or HubRow lines grouped
 * into sections on narrower screens. Two view models supply counters, the pending queue's items
 * and the awaiting-putaway count, which AttentionRow and the container-move row display. badgeOf
 * picks the tone and icon that ModeBadge and HubRow use, and sectionOf and hubRank order the phone
 * list.
 */
package store.denco.assembler.feature.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.outlined.AddLocationAlt
import androidx.compose.material.icons.outlined.AssignmentLate
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.FactCheck
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.Inventory
import androidx.compose.material.icons.outlined.MoveDown
import androidx.compose.material.icons.outlined.PlaylistAddCheck
import androidx.compose.material.icons.outlined.Warehouse
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.em
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import store.denco.assembler.R
import store.denco.assembler.feature.wms.CmChevron
import store.denco.assembler.feature.wms.CmGroup
import store.denco.assembler.feature.wms.CmKind
import store.denco.assembler.feature.wms.CmKindTile
import store.denco.assembler.feature.wms.CmPill
import store.denco.assembler.feature.wms.CmSection
import store.denco.assembler.feature.wms.WmsAwaitingPutawayViewModel
import store.denco.assembler.feature.wms.WmsPendingViewModel
import store.denco.assembler.feature.wms.cmInk
import store.denco.assembler.feature.wms.cmInk2
import store.denco.assembler.feature.wms.cmR10
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.currentWidthClass
import store.denco.assembler.ui.nav.AccessViewModel
import store.denco.assembler.ui.nav.APP_HUB
import store.denco.assembler.ui.nav.ClientStocktakeHome
import store.denco.assembler.ui.nav.Dest
import store.denco.assembler.ui.nav.FoundHereHome
import store.denco.assembler.ui.nav.HuntHome
import store.denco.assembler.ui.nav.InventoryHome
import store.denco.assembler.ui.nav.Marking
import store.denco.assembler.ui.nav.RemarkHome
import store.denco.assembler.ui.nav.RozyskHome
import store.denco.assembler.ui.nav.ScanHome
import store.denco.assembler.ui.nav.WmsBoxes
import store.denco.assembler.ui.nav.WmsContainerMove
import store.denco.assembler.ui.nav.WmsContainers
import store.denco.assembler.ui.nav.WmsPending
import store.denco.assembler.ui.nav.WmsPicking
import store.denco.assembler.ui.nav.WmsPutaway
import store.denco.assembler.ui.nav.WmsReceiveEntry
import store.denco.assembler.ui.nav.WmsReceiving
import store.denco.assembler.ui.nav.WmsStock
import store.denco.assembler.ui.nav.WmsStockRemove
import store.denco.assembler.ui.nav.WmsStocktake
import store.denco.assembler.ui.nav.WmsZone
import store.denco.assembler.ui.nav.allows
import store.denco.assembler.ui.nav.hubScanCodes
import store.denco.assembler.ui.nav.hubScanDest
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.InterType
import store.denco.assembler.ui.theme.dencoNavy
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Хаб: плитки режимов, доступных роли. На узком экране — список по секциям, на среднем —
 * сетка в две колонки, на широком — все плитки в один ряд.
 */
@Composable
fun HomeScreen(
    onOpen: (Dest) -> Unit,
    viewModel: AccessViewModel = hiltViewModel(),
    pendingViewModel: WmsPendingViewModel = hiltViewModel(),
    awaitingViewModel: WmsAwaitingPutawayViewModel = hiltViewModel(),
) {
    // Read on each recomposition; the tile list below is recomputed from it every time, so a
    // change in access takes effect on the next recomposition.
    val access = viewModel.access
    val wc = currentWidthClass()
    // Only the size of this list is used, as the unsent count shown in the attention row.
    val items by pendingViewModel.items.collectAsStateWithLifecycle()
    val count by awaitingViewModel.count.collectAsStateWithLifecycle()

    // Счётчик «Ждут размещения» обновляется при каждом возвращении на хаб.
    LifecycleResumeEffect(Unit) {
        // Re-queries the awaiting count on every resume, so a change made on a mode screen shows
        // once the user is back on the hub; the block must end with onPauseOrDispose, and nothing
        // needs undoing on pause.
        awaitingViewModel.refresh()
        onPauseOrDispose {}
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle so the collector restarts only if the owner changes;
    // repeatOnLifecycle cancels collection whenever the hub drops below RESUMED and starts it
    // again on resume, so the hub navigates on scanned codes only while it is in front.
    LaunchedEffect(lifecycle) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // Uses the same hubScanDest mapping as the search field, so a scanned code and a typed
            // code open the same mode.
            hubScanCodes.collect { code -> onOpen(hubScanDest(code)) }
        }
    }

    // Плитки, к которым у роли есть доступ и у которых есть плитка.
    val list = APP_HUB.filter { access.allows(it.access) && it.tile != null }
    // True for every width class other than Expanded and Medium, which is exactly the else branch
    // of the when below; it also sets the background, the padding, the spacing and whether the
    // attention row shows the awaiting count.
    val compact = wc != WidthClass.Expanded && wc != WidthClass.Medium

    InterType {
        ScreenScaffold(
            title = "DENCO WMS",
            onBack = null,
            actions = {},
        ) { innerPadding ->
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .then(
                            // На узком экране хаб лежит на складском фоне.
                            if (compact) {
                                Modifier.background(WarehouseTokens.stockGround)
                            } else {
                                // A bare Modifier leaves the chain unchanged, so then() adds
                                // nothing on wider screens.
                                Modifier
                            },
                        ).padding(if (compact) Dimens.spaceXs else Dimens.spaceLg)
                        .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(if (compact) Dimens.spaceXs else Dimens.spaceLg),
            ) {
                // Поиск по коду: найденный код открывает свой режим.
                HubSearchField(
                    { code -> onOpen(hubScanDest(code)) },
                    modifier =
                        (if (compact) Modifier else Modifier.widthIn(max = Dimens.contentMaxWidthList))
                            .fillMaxWidth(),
                )

                // На телефоне счётчик ожидающих размещения показывает строка «Переезд», а не строка внимания.
                AttentionRow(
                    awaiting = if (compact) 0 else count,
                    unsent = items.size,
                    onOpen = onOpen,
                )

                // Expanded and Medium both use HubTileColumn cards, and every other width class
                // uses section rows.
                when (wc) {
                    // Широкий экран — все плитки в один ряд.
                    WidthClass.Expanded ->
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Each tile gets weight 1, so N tiles split the row width equally
                            // after spacing; five tiles each take a fifth.
                            for (d in list)
                                HubTileColumn(d, Modifier.weight(1f), onOpen)
                        }

                    // Медиум — две колонки; одинокая последняя плитка занимает половину ряда.
                    WidthClass.Medium ->
                        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMd)) {
                            // chunked(2) turns five tiles into rows of 2, 2 and 1, and the lone
                            // tile in the last row is handled below.
                            for (row in list.chunked(2)) {
                                Row(
                                    Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    for (d in row) HubTileColumn(d, Modifier.weight(1f), onOpen)
                                    // A spacer with the same weight takes the empty half, so a
                                    // single last tile stays as wide as the tiles above instead of
                                    // stretching across the row.
                                    if (row.size == 1) Spacer(Modifier.weight(1f))
                                }
                            }
                        }

                    // Телефон — список по секциям, внутри секции по рангу плитки.
                    else -> {
                        // sortedBy is stable, so tiles with equal rank keep APP_HUB order; groupBy
                        // keeps that order inside each section, and toSortedMap orders the
                        // sections by HubSection's natural order. In the Work section, for
                        // example, WmsReceiveEntry (rank 0) comes first, then WmsContainerMove
                        // (rank 1), then RozyskHome (rank 2).
                        list.sortedBy { it.hubRank() }.groupBy { it.sectionOf() }.toSortedMap().forEach { (section, dests) ->
                            section.title?.let { CmSection(stringResource(it)) }
                            // Every row receives the awaiting count, but HubRow shows it only on
                            // the container-move row.
                            CmGroup(dests.map { d -> @Composable { HubRow(d, count, onOpen) } })
                        }
                    }
                }
            }
        }
    }
}

/** Строка внимания над хабом: ждут размещения и/или не отправленные данные. */
@Composable
private fun AttentionRow(
    awaiting: Int,
    unsent: Int,
    onOpen: (Dest) -> Unit,
) {
    // Emits nothing when both counts are zero, so the column gets no empty card and no extra gap.
    if (awaiting == 0 && unsent == 0) return
    // Holds one or two phrases, depending on which counts are positive.
    val parts =
        buildList {
            if (awaiting > 0) add(stringResource(R.string.home_awaiting_putaway, awaiting))
            if (unsent > 0) add(stringResource(R.string.home_unsent, unsent))
        }
    // A tap goes to the pending queue whenever anything is unsent, even if items are also awaiting
    // putaway; only with nothing unsent does it open container move.
    Surface(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetMin)
                // Неотправленное ведёт в очередь, иначе — к переезду ожидающих размещения.
                .clickable { onOpen(if (unsent > 0) WmsPending else WmsContainerMove()) },
        shape = RoundedCornerShape(Dimens.radiusMd),
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
    ) {
        Row(
            Modifier.padding(Dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // With awaiting 3 and unsent 2 the two phrases are joined with " · " and passed as a
            // single argument to the home_attention_row format.
            Text(
                stringResource(R.string.home_attention_row, parts.joinToString(" · ")),
                Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall,
            )
            // The chevron is decorative, so it has no content description; the text carries the
            // meaning.
            Icon(Icons.Filled.ChevronRight, null)
        }
    }
}

/** Тон плашки плитки и иконка под модуль: navy для сканирования, логотип для маркировки,
 *  нейтральный серый с иконкой — для остальных. */
private fun badgeOf(dest: Dest): Pair<BadgeStyle, ImageVector?> =
    when (dest) {
        is ScanHome -> BadgeStyle.Navy to Icons.Filled.Inventory2
        is RemarkHome, is Marking -> BadgeStyle.CzLogo to null
        is WmsReceiveEntry -> BadgeStyle.Neutral to Icons.Outlined.Inbox
        is WmsPicking -> BadgeStyle.Neutral to Icons.Outlined.PlaylistAddCheck
        is RozyskHome -> BadgeStyle.Neutral to Icons.Outlined.AssignmentLate
        is WmsStock -> BadgeStyle.Neutral to Icons.Outlined.GridView
        is WmsReceiving -> BadgeStyle.Neutral to Icons.Outlined.Inbox
        is WmsPutaway -> BadgeStyle.Neutral to Icons.Outlined.MoveDown
        is WmsContainerMove -> BadgeStyle.Neutral to Icons.Outlined.MoveDown
        is WmsContainers -> BadgeStyle.Neutral to Icons.Outlined.Inventory
        is WmsStocktake -> BadgeStyle.Neutral to Icons.Outlined.Warehouse
        is ClientStocktakeHome -> BadgeStyle.Neutral to Icons.Outlined.Checklist
        is HuntHome, is InventoryHome -> BadgeStyle.Neutral to Icons.Outlined.FactCheck
        is FoundHereHome -> BadgeStyle.Neutral to Icons.Outlined.AddLocationAlt
        is WmsStockRemove -> BadgeStyle.Neutral to Icons.Outlined.MoveDown
        else -> BadgeStyle.Neutral to Icons.Outlined.Warehouse
    }

/** Плашка модуля по тону плитки. Navy — белая иконка на navy; CzLogo —
 *  логотип маркировки как есть; Neutral — серая плашка с иконкой. */
@Composable
private fun ModeBadge(dest: Dest, size: Dp) {
    // Of all the cases in badgeOf, only CzLogo comes with a null icon, and that branch draws the
    // drawable and ignores the icon.
    val (style, icon) = badgeOf(dest)
    val shape = RoundedCornerShape(Dimens.radiusMd)
    when (style) {
        // The logo drawable is clipped to the same rounded shape as the other badges, so all three
        // tones have the same outline.
        BadgeStyle.CzLogo -> Image(
            painterResource(R.drawable.logo_chestny_znak_badge),
            null,
            Modifier
                .size(size)
                .clip(shape),
        )
        // The icon is drawn white at half the badge size, centred on the navy square.
        BadgeStyle.Navy -> Box(
            Modifier
                .size(size)
                .clip(shape)
                .background(dencoNavy),
            contentAlignment = Alignment.Center,
        ) { Icon(icon ?: Icons.Filled.Inventory2, null, Modifier.size(size * 0.5f), Color.White) }
        // Takes its background and icon colour from the theme's surfaceVariant pair, so it follows
        // light and dark schemes.
        BadgeStyle.Neutral -> Box(
            Modifier
                .size(size)
                .clip(shape)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                icon ?: Icons.Outlined.Warehouse,
                null,
                Modifier.size(size * 0.5f),
                MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Карточка плитки хаба. */
@Composable
private fun HubCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // clickable is chained after the caller's modifier, so a weight passed in from a Row still
    // applies to the card.
    Card(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(Dimens.radiusLg),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = Dimens.elevSheet),
    ) { content() }
}

// ── Phone grouping ──────────────────────────────────────────────────────────────

/** Секция телефонного списка хаба: работа, остатки, прочее. */
private fun Dest.sectionOf(): HubSection =
    when {
        // WmsZone and WmsBoxes fall in this section even though badgeOf has no case for them, so
        // they get its fallback Warehouse icon wherever badgeOf is used.
        this is WmsReceiveEntry || this is WmsPicking || this is WmsZone || this is WmsBoxes ||
            this is WmsContainerMove || this is RozyskHome -> HubSection.Work
        // Destinations missing from both lists, such as ScanHome, RemarkHome and Marking, fall to
        // the Other section.
        this is WmsContainers || this is WmsStocktake || this is ClientStocktakeHome ||
            this is HuntHome || this is InventoryHome || this is FoundHereHome ||
            this is WmsStockRemove -> HubSection.Stock
        else -> HubSection.Other
    }

/** Порядок плитки в телефонном списке: сначала приёмка, потом переезд, затем остальное. */
internal fun Dest.hubRank(): Int =
    when (this) {
        is WmsReceiveEntry -> 0
        is WmsContainerMove -> 1
        else -> 2
    }

/** Телефонная строка хаба: значок режима, заголовок с подписью и шеврон. */
@Composable
private fun HubRow(
    dest: Dest,
    awaiting: Int,
    onOpen: (Dest) -> Unit,
) {
    // Draws nothing for a destination without a tile; HomeScreen already filters those out before
    // building rows.
    val tile = dest.tile ?: return
    // Marks the container-move row, the only row that shows the awaiting pill.
    val cm = dest is WmsContainerMove
    // Переезд и контейнеры рисуют плитку своего вида контейнера.
    val kind =
        when {
            // Container move and containers show a container-kind tile instead of a badge, a
            // pallet for the first and a box for the second.
            dest is WmsContainerMove -> CmKind.Pallet
            dest is WmsContainers -> CmKind.Box
            else -> null
        }
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onOpen(dest) }
            .heightIn(min = Dimens.rowPlainMinHeight)
            .padding(start = Dimens.spaceSm, top = Dimens.spaceSm, end = Dimens.spaceXxs, bottom = Dimens.spaceSm),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Order matters: the container kinds are checked first, then the three modes that keep
        // their branded ModeBadge, and every remaining destination gets a spotlight square with
        // its badgeOf icon.
        when {
            kind != null -> CmKindTile(kind)
            dest is ScanHome || dest is RemarkHome || dest is Marking ->
                ModeBadge(dest, PrimitiveTokens.spacing10)
            else -> Box(
                Modifier.size(PrimitiveTokens.spacing10).background(WarehouseTokens.stockSpotlight, cmR10),
                contentAlignment = Alignment.Center,
            ) {
                // badgeOf returns a non-null icon here because RemarkHome and Marking, the CzLogo
                // cases, were caught by the branch above.
                Icon(
                    badgeOf(dest).second ?: Icons.Outlined.Warehouse,
                    null,
                    Modifier.size(Dimens.iconInline),
                    cmInk,
                )
            }
        }
        // Weight 1 lets the text column take all the width the badge and chevron leave, which
        // pushes the chevron to the end of the row.
        Column(Modifier.weight(1f)) {
            Text(
                tile.title,
                color = cmInk,
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.W600, letterSpacing = WarehouseTokens.stockTrackingTitleEm.em),
            )
            Text(
                tile.subtitle,
                Modifier.padding(top = Dimens.spaceXxs),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // У переезда — сколько ждут размещения.
            if (cm && awaiting > 0) {
                // The pill appears only when the count is positive; awaiting is passed both as the
                // plural quantity and as the format argument, so 1 and 5 pick different plural
                // forms.
                Box(Modifier.padding(top = Dimens.spaceXs)) {
                    CmPill(
                        pluralStringResource(R.plurals.hub_cm_awaiting, awaiting, awaiting),
                        true,
                    )
                }
            }
        }
        // Uses the secondary ink colour, so the chevron reads lighter than the title text.
        CmChevron(cmInk2)
    }
}

// ── Grid column tile ──────────────────────────────────────────────────────────

/** Плитка в колонке сетки: крупная плашка-глиф, заголовок, подпись. */
@Composable
private fun HubTileColumn(
    dest: Dest,
    modifier: Modifier = Modifier,
    onOpen: (Dest) -> Unit,
) {
    // A destination without a tile produces no card, which leaves an empty weighted slot in the
    // caller's row.
    val tile = dest.tile ?: return
    HubCard(
        onClick = { onOpen(dest) },
        modifier = modifier,
        content = {
            Column(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.cardHubTileMinHeight)
                    .padding(Dimens.spaceLg),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // Uses a larger size token than the phone rows use, so the badge leads the card.
                ModeBadge(dest, PrimitiveTokens.spacing16)
                // Separates the badge from the title; the title and subtitle sit directly against
                // each other.
                Spacer(Modifier.height(Dimens.spaceMd))
                Text(
                    tile.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleLarge,
                    textAlign = TextAlign.Center,
                )
                Text(
                    tile.subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
            }
        },
    )
}
