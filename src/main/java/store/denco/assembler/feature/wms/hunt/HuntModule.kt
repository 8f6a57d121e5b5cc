/*
 * Dagger bindings for hunter networking: a singleton Retrofit-built HuntApi, and HuntRepository
 * served wherever HuntRemote is injected.
 */
package store.denco.assembler.feature.wms.hunt

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
object HuntModule {
    @Provides
    @Singleton
    fun provideHuntApi(retrofit: Retrofit): HuntApi = retrofit.create(HuntApi::class.java)

    @Provides
    fun provideHuntRemote(repository: HuntRepository): HuntRemote = repository
}
