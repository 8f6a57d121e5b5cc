/*
 * Dagger module that builds one OverScanApi from Retrofit, scoped as a singleton.
 */
package store.denco.assembler.feature.wms.receive

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
object OverScanModule {
    @Provides
    @Singleton
    fun provideOverScanApi(retrofit: Retrofit): OverScanApi = retrofit.create(OverScanApi::class.java)
}
