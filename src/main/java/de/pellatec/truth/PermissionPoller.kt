/*
 * Suspends until the given permission is granted, rechecking every 100 milliseconds; the loop also
 * ends once the calling scope is no longer active, so returning does not prove the grant.
 */
package de.pellatec.truth

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat as ContextPermissions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class PermissionPoller(
    private val context: Context,
    private val permission: String,
) {
    suspend fun CoroutineScope.poll() {
        while (isActive && ContextPermissions.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            delay(100)
        }
    }
}
