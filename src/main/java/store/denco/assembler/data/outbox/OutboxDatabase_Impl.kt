/*
 * Sets up the outbox database at schema version 1: it creates the single outbox table with its two
 * indexes, checks on open that the stored schema still matches what OutboxDao_Impl expects, and
 * starts the invalidation tracker that drives observe(). Room calls the open delegate when the
 * file is created or opened, then hands out one shared DAO through outbox(). No migrations,
 * auto-migrations or type converters are registered.
 */
package store.denco.assembler.data.outbox

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class OutboxDatabase_Impl : OutboxDatabase() {
  /**
   * The DAO is built on the first outbox() call and the same instance is returned afterwards.
   */
  private val _outboxDao: Lazy<OutboxDao> = lazy {
    OutboxDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version matches the @Database annotation, and the first hash string is the same value
    // createAllTables writes into room_master_table, which Room compares when it opens an existing
    // file.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "e1024bfb170eb491463074d46cd0a14a", "97a11b3763165450c104742000159601") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // seq is INTEGER PRIMARY KEY AUTOINCREMENT, which is what lets the insert's nullif(?, 0)
        // obtain a new key from SQLite.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `outbox` (`seq` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT NOT NULL, `idempotencyKey` TEXT NOT NULL, `type` TEXT NOT NULL, `payload` TEXT NOT NULL, `label` TEXT NOT NULL, `docKey` TEXT, `createdAt` INTEGER NOT NULL, `attempts` INTEGER NOT NULL, `lastError` TEXT, `needsAttention` INTEGER NOT NULL)")
        // This unique index makes INSERT OR IGNORE skip duplicate ids and means each id-based
        // UPDATE or DELETE touches at most one row.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_outbox_id` ON `outbox` (`id`)")
        // Not unique, so many rows may share a docKey, and NULL docKeys are allowed.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outbox_docKey` ON `outbox` (`docKey`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e1024bfb170eb491463074d46cd0a14a')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops only outbox; room_master_table is left in place.
        connection.execSQL("DROP TABLE IF EXISTS `outbox`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts change tracking on every open; without it, Flows from observe() wouldn't re-run
        // after writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before any migration step.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected table description and compares it with the one read from the file,
      // covering columns, foreign keys and indexes.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsOutbox: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, type, not-null, primary-key position, default and origin; only seq
        // has position 1, because it is the sole key column.
        _columnsOutbox.put("seq", TableInfo.Column("seq", "INTEGER", true, 1, null, 1))
        _columnsOutbox.put("id", TableInfo.Column("id", "TEXT", true, 0, null, 1))
        _columnsOutbox.put("idempotencyKey", TableInfo.Column("idempotencyKey", "TEXT", true, 0, null, 1))
        _columnsOutbox.put("type", TableInfo.Column("type", "TEXT", true, 0, null, 1))
        _columnsOutbox.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null, 1))
        _columnsOutbox.put("label", TableInfo.Column("label", "TEXT", true, 0, null, 1))
        _columnsOutbox.put("docKey", TableInfo.Column("docKey", "TEXT", false, 0, null, 1))
        _columnsOutbox.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsOutbox.put("attempts", TableInfo.Column("attempts", "INTEGER", true, 0, null, 1))
        _columnsOutbox.put("lastError", TableInfo.Column("lastError", "TEXT", false, 0, null, 1))
        _columnsOutbox.put("needsAttention", TableInfo.Column("needsAttention", "INTEGER", true, 0, null, 1))
        val _foreignKeysOutbox: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOutbox: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesOutbox.add(TableInfo.Index("index_outbox_id", true, listOf("id"), listOf("ASC")))
        _indicesOutbox.add(TableInfo.Index("index_outbox_docKey", false, listOf("docKey"),
            listOf("ASC")))
        val _infoOutbox: TableInfo = TableInfo("outbox", _columnsOutbox, _foreignKeysOutbox,
            _indicesOutbox)
        val _existingOutbox: TableInfo = read(connection, "outbox")
        // On any difference the result is a failure whose message shows both the expected and the
        // found description, and Room refuses to open the database.
        if (!_infoOutbox.equals(_existingOutbox)) {
          return RoomOpenDelegate.ValidationResult(false,
              "outbox(store.denco.assembler.data.outbox.OutboxRow).\n Expected:\n" + _infoOutbox +
              "\n Found:\n" + _existingOutbox)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only outbox is tracked, with no FTS shadow tables and no views mapped onto it.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "outbox")
  }

  public override fun clearAllTables() {
    // Deletes every row of outbox; the false tells Room there are no foreign keys to handle during
    // the clear.
    super.performClear(false, "outbox")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Registers the DAO with its empty converter list.
    _typeConvertersMap.put(OutboxDao::class, OutboxDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // Empty because no auto-migration specs are declared.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // No automatic migrations exist for this database.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every caller shares the single lazily built DAO instance.
   */
  public override fun outbox(): OutboxDao = _outboxDao.value
}
