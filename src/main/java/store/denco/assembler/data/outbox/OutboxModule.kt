/*
 * Builds one write-ahead-logging Room database for the outbox, takes the DAO from it, and exposes
 * the injected Outbox again under the OptionalOutbox qualifier.
 */
package store.denco.assembler.data.outbox

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

/** Provides the outbox Room database, its DAO and the [Outbox]. */
@Module
object OutboxModule {
    /**
     * Renaming this file opens a new, empty database, leaving rows already queued under the old
     * name unread.
     */
    private const val DB_NAME = "denco-outbox.db"

    @Provides
    @Singleton
    fun provideOutboxDatabase(@ApplicationContext context: Context): OutboxDatabase =
        Room.databaseBuilder(context, OutboxDatabase::class.java, DB_NAME)
            .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
            .build()

    @Provides
    fun provideOutboxDao(db: OutboxDatabase): OutboxDao = db.outbox()

    /**
     * Returns the same Outbox it is given, just under the qualifier.
     */
    @Provides
    @OptionalOutbox
    fun provideOptionalOutbox(outbox: Outbox): Outbox = outbox
}
