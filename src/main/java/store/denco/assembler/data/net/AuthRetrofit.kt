package store.denco.assembler.data.net

import javax.inject.Qualifier

/** Qualifier Retrofit'а auth-flow. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class AuthRetrofit
