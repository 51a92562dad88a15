/*
 * Sends beta-map feedback to a Firebase Realtime Database under the current user's id, gated by
 * the remote config flag beta_map_enabled. connect waits until remote config is ready, either by
 * queuing a listener or by attaching one to ensureInitialized, and then runs startConnect.
 * startConnect obtains a user id, signing in anonymously when no user exists. userId is shared
 * state: writeFeedbackToDatabase only writes once it is set, so a write before sign-in completes
 * is logged and dropped. Each write pushes a new child holding a timestamped BetaFeedback.
 */
package uk.co.teldera.isubway.beta

import android.os.Build
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import app.config.ConfigListener as ListenerEntry
import app.remoteconfig.RemoteConfig
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import app.config.ConfigListener as ConfigReadyListener
import uk.co.teldera.isubway.utils.AppUtils

object BetaFeedbackDatabaseHandler {

    private val TAG = BetaFeedbackDatabaseHandler::class.java.simpleName

    var feedbackSent = false
    /**
     * Set by startConnect or after a successful anonymous sign-in; stays null until one of them
     * succeeds.
     */
    private var userId: String? = null

    @JvmStatic
    fun connect() {
        // Exits only when config exists and the flag is false; with no config yet, it continues
        // and initializes it below.
        if (RemoteConfig.getInstance().config?.getBoolean("beta_map_enabled") == false) {
            return
        }
        val remoteConfig = RemoteConfig.getInstance()
        val onConfigReady = Runnable { startConnect() }
        if (remoteConfig.config == null) {
            remoteConfig.initialize()
        }
        // status 0: nothing fetched yet, so wait until the pending fetch completes
        if (remoteConfig.config.info.lastFetchStatus == 0) {
            remoteConfig.config.info.lastFetchStatus
            remoteConfig.pendingListeners.add(ListenerEntry(remoteConfig, onConfigReady))
        } else {
            // Both import aliases name the same ConfigListener class, so either branch hands
            // onConfigReady to the same kind of listener.
            remoteConfig.config.ensureInitialized()
                .addOnCompleteListener(ConfigReadyListener(remoteConfig, onConfigReady))
        }
    }

    @JvmStatic
    fun startConnect() {
        // Rechecks the flag because the config may only now have been fetched.
        if (!RemoteConfig.getInstance().config.getBoolean("beta_map_enabled")) {
            return
        }
        AppUtils.logDebug(TAG,"connect")
        val firebaseInstance = Firebase.auth
        val currentUser = firebaseInstance.currentUser
        // Reuses an existing session's uid; otherwise sign-in sets userId asynchronously, so it
        // may still be null right after this returns.
        if (currentUser == null) {
            signIn()
        } else {
            userId = currentUser.uid
            AppUtils.logDebug(TAG, "connected:success id = $userId")
        }
    }

    private fun getDatabaseRef(): DatabaseReference? {
        val databaseUrl = RemoteConfig.getInstance().config.getString("beta_map_database")
        // A null or blank URL falls back to the default database instance.
        val firebaseDatabase = if (databaseUrl == null || databaseUrl.isBlank()) {
            Firebase.database
        } else {
            Firebase.database(databaseUrl)
        }

        return if (userId != null) {
            // With userId "abc" the path is berlin/feedback/betamap/abc, so each user's feedback
            // sits under its own node.
            firebaseDatabase.getReference("${getDatabaseTopLevel()}/feedback/betamap/$userId")
        } else {
            null
        }
    }

    private fun getDatabaseTopLevel(): String {
        return "berlin"
    }

    private fun getFeedbackObject(response: String?): BetaFeedback {
        val utcTimestamp = Instant.now()
        val zonedDateTime = utcTimestamp.atZone(ZoneId.of("Europe/London"))

        // Gives year.month.day hours:minutes:seconds followed by the zone abbreviation, in London
        // time rather than UTC.
        val formatter = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss z")

        val formattedTimestamp = zonedDateTime.format(formatter)

        // The app version is a fixed literal, and the device string is the manufacturer and model
        // joined by a space.
        return BetaFeedback(
            response,
            "android",
            "4.1.3",
            Build.VERSION.RELEASE,
            Build.MANUFACTURER + " " + Build.MODEL,
            formattedTimestamp
        )
    }

    private fun signIn() {
        AppUtils.logDebug(TAG,"sign in")
        Firebase.auth.signInAnonymously().addOnCompleteListener { task ->
            onSignInTask(task)
        }
    }

    private fun onSignInTask(task: Task<AuthResult>) {
        // On failure userId is left unchanged, so writes keep being skipped until a later connect
        // succeeds.
        if (task.isSuccessful) {
            val firebaseUser =
                Firebase.auth.currentUser
            userId = firebaseUser?.uid
            AppUtils.logDebug(
                TAG,
                "signInAnonymously:success id = $userId"
            )

        } else {
            val exception = task.exception
            if (AppUtils.loggingEnabled) {
                Log.w(TAG, "signInAnonymously:failure")
            }
            exception!!.printStackTrace()
        }
    }

    @JvmStatic
    fun writeFeedbackToDatabase(userFeedback: String) {
        if (!RemoteConfig.getInstance().config.getBoolean("beta_map_enabled")) {
            return
        }
        AppUtils.logDebug(TAG,"write to database")
        if (userId != null) {
            val ref = getDatabaseRef()
            // push generates a unique child key on the client, so each feedback entry is added
            // beside earlier ones instead of replacing them.
            val key = ref?.push()?.key
            val childUpdates = hashMapOf<String?, Any?>(
                key to getFeedbackObject(userFeedback)
            )

            ref?.updateChildren(childUpdates)
        } else {
            AppUtils.logDebug(TAG,"write to database - user id is null, abort")
        }

    }
}
