package store.denco.assembler.feature.wms.foundhere

/**
 * Постоянный локальный баннер сверху: текст — id String-ресурса, может нести Retry.
 */
data class FhBanner(val text: Int, val retry: Boolean)
