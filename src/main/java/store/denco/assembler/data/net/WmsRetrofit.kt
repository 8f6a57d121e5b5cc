package store.denco.assembler.data.net

import javax.inject.Qualifier

/**
 * Qualifies the Retrofit instance of the WMS API.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class WmsRetrofit
