/*
 * Supplies client stocktake dependencies to Dagger, each singleton-scoped: a Retrofit-built API
 * and two interfaces bound to concrete classes.
 */
package store.denco.assembler.feature.wms.clientstocktake

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import retrofit2.Retrofit

@Module
object ClientStocktakeModule {

    /**
     * Retrofit generates the implementation from the interface's annotated methods.
     */
    @Provides
    @Singleton
    fun provideClientStocktakeApi(retrofit: Retrofit): ClientStocktakeApi =
        retrofit.create(ClientStocktakeApi::class.java)

    @Provides
    @Singleton
    fun provideStocktakeDevice(device: AndroidStocktakeDevice): StocktakeDevice = device

    @Provides
    @Singleton
    fun provideStocktakeRemote(repo: ClientStocktakeRepository): StocktakeRemote = repo
}
