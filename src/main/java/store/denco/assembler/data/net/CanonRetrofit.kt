package store.denco.assembler.data.net

import javax.inject.Qualifier

/** Qualifier Retrofit'а Canon Marking API. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class CanonRetrofit
