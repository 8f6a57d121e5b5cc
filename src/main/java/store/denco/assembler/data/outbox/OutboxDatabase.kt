package store.denco.assembler.data.outbox

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Database riêng, chỉ chứa bảng `outbox` (các hàng đang chờ đẩy đi).
 */
@Database(entities = [OutboxRow::class], version = 1, exportSchema = false)
public abstract class OutboxDatabase : RoomDatabase() {
  /**
   * The only DAO; all access to `outbox` goes through it.
   */
  public abstract fun outbox(): OutboxDao
}
