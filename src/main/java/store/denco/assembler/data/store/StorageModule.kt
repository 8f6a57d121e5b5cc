/*
 * Binds SecureStore to EncryptedSecureStore in the singleton component, so every injection of
 * SecureStore gets that same instance.
 */
package store.denco.assembler.data.store

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class StorageModule {

    @Binds
    @Singleton
    abstract fun bindSecureStore(impl: EncryptedSecureStore): SecureStore
}
