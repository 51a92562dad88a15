package app.sqlite

import android.content.Context
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import db.OpenHelper
import db.OpenHelperConfiguration
import db.OpenHelperFactory

class FrameworkOpenHelperFactory(@JvmField val context: Context) : OpenHelperFactory {
    override fun create(configuration: OpenHelperConfiguration): OpenHelper {
        // An empty name counts as missing: null and "" both throw IllegalArgumentException before
        // any helper is built.
        val c = FrameworkSQLiteOpenHelper(
            context,
            requireNotNull(configuration.name?.takeIf { it.isNotEmpty() }) {
                "Must set a non-null database name to a configuration that uses the no backup directory."
            },
            configuration.callback,
            true,
            true
        )
        return c
    }
}
