/*
 * Dagger module that gives the app one shared RozyskApi, which Retrofit builds from the injected
 * Retrofit instance.
 */
package store.denco.assembler.feature.rozysk

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
object RozyskModule {
    @Provides
    @Singleton
    fun provideRozyskApi(retrofit: Retrofit): RozyskApi =
        retrofit.create(RozyskApi::class.java)
}
