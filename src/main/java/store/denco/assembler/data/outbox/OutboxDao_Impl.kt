/*
 * Maps OutboxRow objects to and from the outbox table through SQLite statements prepared on
 * connections handed out by the RoomDatabase. Writes run through performSuspending inside a
 * transaction, one-shot reads run read-only, and observe() wraps the same list query in a Flow
 * that Room re-runs when the outbox table changes. Each statement is closed in a finally block, so
 * a failing bind or step doesn't leave it open. Columns are looked up by name on every run, so a
 * missing column throws instead of being read from the wrong position.
 */
package store.denco.assembler.data.outbox

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room-backed access to the `outbox` table. Every list query orders by `createdAt`, then `id`.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class OutboxDao_Impl(
  __db: RoomDatabase,
) : OutboxDao {
  /**
   * The only shared state: every method takes its connection from this database, and observe()
   * relies on its invalidation tracker.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert; it binds the eleven fields in the same order
   * as the INSERT's placeholders.
   */
  private val __insertAdapterOfOutboxRow: EntityInsertAdapter<OutboxRow>
  init {
    this.__db = __db
    this.__insertAdapterOfOutboxRow = object : EntityInsertAdapter<OutboxRow>() {
      // OR IGNORE, together with the unique index on id, makes a row whose id (or seq) already
      // exists be skipped instead of raising an error. nullif(?, 0) turns a seq of 0 into NULL, so
      // SQLite assigns a fresh AUTOINCREMENT key larger than any seq used before, while a nonzero
      // seq such as 7 is stored as given.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `outbox` (`seq`,`id`,`idempotencyKey`,`type`,`payload`,`label`,`docKey`,`createdAt`,`attempts`,`lastError`,`needsAttention`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indexes start at 1, so index 1 is seq and index 11 is needsAttention.
      protected override fun bind(statement: SQLiteStatement, entity: OutboxRow) {
        statement.bindLong(1, entity.seq)
        statement.bindText(2, entity.id)
        statement.bindText(3, entity.idempotencyKey)
        statement.bindText(4, entity.type)
        statement.bindText(5, entity.payload)
        statement.bindText(6, entity.label)
        // A null docKey is bound as SQL NULL, which the nullable column accepts; lastError below
        // is handled the same way.
        val _tmpDocKey: String? = entity.docKey
        if (_tmpDocKey == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpDocKey)
        }
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.attempts.toLong())
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpLastError)
        }
        // Booleans are stored as integers: true becomes 1 and false becomes 0.
        val _tmp: Int = if (entity.needsAttention) 1 else 0
        statement.bindLong(11, _tmp.toLong())
      }
    }
  }

  /**
   * Runs as a write inside a transaction and returns the id produced by the shared insert adapter
   * for this one row.
   */
  public override suspend fun insert(row: OutboxRow): Long = performSuspending(__db, false, true,
      { _connection ->
    __insertAdapterOfOutboxRow.insertAndReturnId(_connection, row)
  })

  /**
   * Re-runs the query and emits a fresh full list whenever anything writes to `outbox`. Each
   * emission is the whole table, ordered by `createdAt`, then `id`.
   */
  public override fun observe(): Flow<List<OutboxRow>> {
    // Ties on createdAt are broken by comparing id as text, so two rows created at the same
    // instant keep a stable order between emissions.
    val _sql: String = "SELECT * FROM outbox ORDER BY createdAt ASC, id ASC"
    // The false means the query isn't wrapped in a transaction; the table list is what ties
    // re-runs to writes on outbox.
    return createFlow(__db, false, arrayOf("outbox")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved once per run, before stepping, and reused for every row.
        val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfDocKey: Int = getColumnIndexOrThrow(_stmt, "docKey")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfNeedsAttention: Int = getColumnIndexOrThrow(_stmt, "needsAttention")
        val _result: MutableList<OutboxRow> = mutableListOf()
        // step() returns false once the rows run out, so an empty table yields an empty list
        // rather than an error.
        while (_stmt.step()) {
          val _item: OutboxRow
          val _tmpSeq: Long
          _tmpSeq = _stmt.getLong(_columnIndexOfSeq)
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpPayload: String
          _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpDocKey: String?
          if (_stmt.isNull(_columnIndexOfDocKey)) {
            _tmpDocKey = null
          } else {
            _tmpDocKey = _stmt.getText(_columnIndexOfDocKey)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAttempts: Int
          // The column is read as a 64-bit integer and narrowed to Int to fit the field.
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpNeedsAttention: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNeedsAttention).toInt()
          // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
          _tmpNeedsAttention = _tmp != 0
          _item = OutboxRow(_tmpSeq,_tmpId,_tmpIdempotencyKey,_tmpType,_tmpPayload,_tmpLabel,_tmpDocKey,_tmpCreatedAt,_tmpAttempts,_tmpLastError,_tmpNeedsAttention)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun all(): List<OutboxRow> {
    val _sql: String = "SELECT * FROM outbox ORDER BY createdAt ASC, id ASC"
    // Read-only and outside a transaction; unlike observe(), the list is a one-time snapshot that
    // later writes don't update.
    return performSuspending(__db, true, false, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfDocKey: Int = getColumnIndexOrThrow(_stmt, "docKey")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfNeedsAttention: Int = getColumnIndexOrThrow(_stmt, "needsAttention")
        val _result: MutableList<OutboxRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: OutboxRow
          val _tmpSeq: Long
          _tmpSeq = _stmt.getLong(_columnIndexOfSeq)
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpPayload: String
          _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpDocKey: String?
          if (_stmt.isNull(_columnIndexOfDocKey)) {
            _tmpDocKey = null
          } else {
            _tmpDocKey = _stmt.getText(_columnIndexOfDocKey)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpNeedsAttention: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNeedsAttention).toInt()
          _tmpNeedsAttention = _tmp != 0
          _item = OutboxRow(_tmpSeq,_tmpId,_tmpIdempotencyKey,_tmpType,_tmpPayload,_tmpLabel,_tmpDocKey,_tmpCreatedAt,_tmpAttempts,_tmpLastError,_tmpNeedsAttention)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM outbox"
    return performSuspending(__db, true, false, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) returns one row even for an empty table, whose value is then 0.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Removes the row with this id whatever its attention state; an unknown id changes nothing and
   * raises no error.
   */
  public override suspend fun delete(id: String) {
    val _sql: String = "DELETE FROM outbox WHERE id = ?"
    performSuspending(__db, false, true, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    })
  }

  public override suspend fun markFailure(
    id: String,
    error: String?,
    attention: Boolean,
  ) {
    // attempts is raised in SQL, so each call adds one to the stored value (2 becomes 3).
    // lastError is overwritten, with NULL when error is null, and needsAttention takes the
    // argument, so passing false clears an earlier flag.
    val _sql: String = "UPDATE outbox SET attempts = attempts + 1, lastError = ?, needsAttention = ? WHERE id = ?"
    performSuspending(__db, false, true, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (error == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, error)
        }
        // Indexes follow the placeholders' order: error, then the attention flag, then the id in
        // the WHERE clause.
        _argIndex = 2
        val _tmp: Int = if (attention) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    })
  }

  public override suspend fun clearAttention(id: String) {
    // Resets the flag and the error text but leaves attempts as it was.
    val _sql: String = "UPDATE outbox SET needsAttention = 0, lastError = NULL WHERE id = ?"
    performSuspending(__db, false, true, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    })
  }

  public override suspend fun discardRefused(id: String): Int {
    // Deletes only a row that is flagged; because id is unique, at most one row can match.
    val _sql: String = "DELETE FROM outbox WHERE id = ? AND needsAttention = 1"
    return performSuspending(__db, false, true, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
        // Reads SQLite's changed-row count for the DELETE just stepped on this same connection: 1
        // when a flagged row was removed, 0 when the id is unknown or its needsAttention is 0.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    })
  }

  public companion object {
    /**
     * Empty because every field is a String, Long, Int or Boolean that binds directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
