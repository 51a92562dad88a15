/*
 * Builds framework SQLite helpers that keep their database in the no-backup directory and permit
 * data loss during recovery. Only the name and callback come from the incoming configuration.
 */
package app.sqlite

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

class FrameworkOpenHelperFactory(@JvmField val context: Context) : SupportSQLiteOpenHelper.Factory {
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        // A null or empty name fails requireNotNull with IllegalArgumentException. The helper's
        // context is this factory's, not the configuration's.
        val c = FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(context).name(
            requireNotNull(configuration.name?.takeIf { it.isNotEmpty() }) {
                "Must set a non-null database name to a configuration that uses the no backup directory."
            }
        ).callback(configuration.callback).noBackupDirectory(true).allowDataLossOnRecovery(true).build())
        return c
    }
}
