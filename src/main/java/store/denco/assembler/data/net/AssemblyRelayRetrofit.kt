package store.denco.assembler.data.net

import javax.inject.Qualifier

/** Qualifier Retrofit'а relay-сервиса сборки. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class AssemblyRelayRetrofit
