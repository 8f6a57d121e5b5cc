/*
 * Dagger module that builds InventoryApi once from the shared Retrofit instance and binds
 * InventoryRemote to InventoryRepository.
 */
package store.denco.assembler.feature.wms.inventory

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
internal object InventoryModule {

    @Provides
    @Singleton
    fun provideInventoryApi(retrofit: Retrofit): InventoryApi =
        retrofit.create(InventoryApi::class.java)

    /**
     * No scope here, so the instance's lifetime is whatever InventoryRepository's own binding
     * gives.
     */
    @Provides
    fun provideInventoryRemote(repository: InventoryRepository): InventoryRemote = repository
}
