/*
 * Hilt module in the singleton component. It builds DriverApi from the shared Retrofit and
 * supplies DriverRepository wherever DriverRemote is injected.
 */
package store.denco.assembler.feature.wms.driver

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import retrofit2.Retrofit

/** Retrofit-интерфейс водителя и привязка DriverRepository как DriverRemote. */
@Module
@InstallIn(SingletonComponent::class)
object DriverModule {
    @Provides @Singleton
    fun provideDriverApi(retrofit: Retrofit): DriverApi = retrofit.create(DriverApi::class.java)

    @Provides
    fun provideDriverRemote(repository: DriverRepository): DriverRemote = repository
}
