/*
 * Supplies the returns feature's Retrofit API and binds ReturnsRemote to ReturnsRepository for
 * Dagger.
 */
package store.denco.assembler.feature.wms.returns

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import retrofit2.Retrofit

@Module
object ReturnsModule {
    @Provides @Singleton
    fun provideReturnsApi(retrofit: Retrofit): ReturnsApi = retrofit.create(ReturnsApi::class.java)

    /**
     * Unscoped; the repository instance is passed through as is.
     */
    @Provides
    fun provideReturnsRemote(repository: ReturnsRepository): ReturnsRemote = repository
}
