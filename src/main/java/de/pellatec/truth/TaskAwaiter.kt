/*
 * Wraps a Play services Task so callers can suspend until it completes.
 */
package de.pellatec.truth

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.tasks.await

internal class TaskAwaiter(private val task: Task<*>) {
    suspend fun await() = task.await()
}
