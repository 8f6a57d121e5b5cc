/*
 * Dagger module that provides KizApi by having the injected Retrofit instance implement it.
 */
package store.denco.assembler.data.wms

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
object KizModule {
    /**
     * The Singleton scope makes every injection in the component reuse the one proxy that
     * retrofit.create builds.
     */
    @Provides
    @Singleton
    fun provideKizApi(retrofit: Retrofit): KizApi = retrofit.create(KizApi::class.java)
}
