package app.worker

import androidx.work.Logger

/**
 * A log tag.
 */
val TAG = Logger.tagWithPrefix("ConstraintTrkngWrkr")
