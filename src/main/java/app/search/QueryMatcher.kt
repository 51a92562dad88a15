/*
 * Wraps one string and uses it both as an SQL query with no bind arguments and as a target for
 * exact text matching. As a query, sql returns the string, or an empty string when it is null, and
 * bindTo binds nothing. As a processing callback, a span equal to the string updates the emitter's
 * flags.
 */
package app.search

import android.text.TextUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import androidx.sqlite.db.SupportSQLiteProgram as SqlProgram
import androidx.sqlite.db.SupportSQLiteQuery as SqlQuery

/**
 * kind comes from the constructor: 4 from a string, 3 from AcknowledgePurchaseParams, 2 with no query.
 * Only kind 1 changes toString.
 */
class QueryMatcher : EmojiProcessCallback, SqlQuery {

    @JvmField
    val kind: Int
    @JvmField
    var query: String? = null

    constructor(kind: Int, query: String?) {
        this.kind = kind
        this.query = query
    }

    constructor(query: String) {
        this.kind = 4
        this.query = query
    }

    constructor(params: AcknowledgePurchaseParams) {
        this.kind = 3
        this.query = params.purchaseToken
    }

    constructor() {
        this.kind = 2
    }

    override fun bindTo(program: SqlProgram) {
    }

    fun getStatement(): String? {
        return query
    }

    /**
     * A null query gives "", so sql is never null.
     */
    override val sql: String
        get() = query ?: ""

    override val argCount: Int
        get() = 0

    override fun getResult(): Any {
        return this
    }

    /**
     * Returns false when the span matches and true otherwise.
     */
    override fun process(sequence: CharSequence, start: Int, end: Int, emitter: FlowEmitter): Boolean {
        // With a null query, from the no-argument constructor, no span can match. On a match,
        // flags 9 become (9 and 3) or 4 = 5, and flags 7 stay 7.
        if (TextUtils.equals(sequence.subSequence(start, end), query)) {
            // keep the two low flag bits and set the 4 bit
            emitter.flags = emitter.flags and 3 or 4
            return false;
        }
        return true
    }

    override fun toString(): String {
        return when (kind) {
            1 -> "<$query>"
            else -> super.toString()
        }
    }
}
