/*
 * Supplies Dagger with a singleton found-here API built by Retrofit, and binds the remote
 * interface.
 */
package store.denco.assembler.feature.wms.foundhere

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
object FoundHereModule {

    @Provides
    @Singleton
    fun provideFoundHereApi(retrofit: Retrofit): FoundHereApi = retrofit.create(FoundHereApi::class.java)

    @Provides
    fun provideFoundHereRemote(repository: FoundHereRepository): FoundHereRemote = repository
}
