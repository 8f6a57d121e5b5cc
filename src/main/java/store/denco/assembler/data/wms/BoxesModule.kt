/*
 * Dagger module that builds BoxesApi once per Singleton component from the injected Retrofit
 * instance.
 */
package store.denco.assembler.data.wms

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
object BoxesModule {

    @Provides
    @Singleton
    fun provideBoxesApi(retrofit: Retrofit): BoxesApi = retrofit.create(BoxesApi::class.java)
}
