/*
 * Room queries for the outbox table. Both reads order rows oldest first, with id breaking ties,
 * and each failure update adds one attempt and stores the last error.
 */
package store.denco.assembler.data.outbox

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface OutboxDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(row: OutboxRow): Long

    @Query("SELECT * FROM outbox ORDER BY createdAt ASC, id ASC")
    fun observe(): Flow<List<OutboxRow>>

    @Query("SELECT * FROM outbox ORDER BY createdAt ASC, id ASC")
    suspend fun all(): List<OutboxRow>

    @Query("SELECT COUNT(*) FROM outbox")
    suspend fun count(): Int

    @Query("DELETE FROM outbox WHERE id = :id")
    suspend fun delete(id: String)

    @Query("UPDATE outbox SET attempts = attempts + 1, lastError = :error, needsAttention = :attention WHERE id = :id")
    suspend fun markFailure(id: String, error: String?, attention: Boolean)

    @Query("UPDATE outbox SET needsAttention = 0, lastError = NULL WHERE id = :id")
    suspend fun clearAttention(id: String)

    /**
     * Deletes the row only while it is flagged, and returns 0 when the row is missing or not
     * flagged.
     */
    @Query("DELETE FROM outbox WHERE id = :id AND needsAttention = 1")
    suspend fun discardRefused(id: String): Int
}
