/*
 * One Parcelable.Creator serves many model and media types, with kind choosing which.
 * createFromParcel and newArray hand off to read and arrays, which switch on the same kind
 * numbers, so a new kind has to be added to both in step. Any kind not listed falls to ParcelImpl.
 * The casts to T are unchecked, so a kind that does not match T shows up only where the caller
 * uses the result.
 */
package app.config

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat.QueueItem
import android.support.v4.media.session.MediaSessionCompat.Token
import android.support.v4.media.session.ParcelableVolumeInfo
import android.support.v4.media.session.PlaybackStateCompat

import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.versionedparcelable.ParcelImpl

import uk.co.teldera.isubway.model.LiveLocation
import uk.co.teldera.isubway.model.Place
import uk.co.teldera.isubway.model.PointOfInterest
import uk.co.teldera.isubway.model.SearchableLocation
import uk.co.teldera.isubway.model.StationSearchResult
import uk.co.teldera.isubway.model.departureboards.Departure
import uk.co.teldera.isubway.model.departureboards.Platform
import uk.co.teldera.isubway.model.favourites.FavouriteRoute

class ParcelCreator<T> (val kind: Int): Parcelable.Creator<T> {
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): T = read(parcel) as T

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T> = arrays(size) as Array<T>

    /**
     * Each branch must read values in the order they were written, since a Parcel holds no field
     * names; a mismatch shifts every later read.
     */
    fun read(parcel: Parcel): Any? {
        when (kind) {
            0 -> {
                // Fields start as empty strings, then label, geoLat and geoLong are read in that
                // order; extra is never read and stays empty.
                val location = LiveLocation(0)
                location.label = ""
                location.geoLat = ""
                location.geoLong = ""
                location.extra = ""
                location.label = parcel.readString()
                location.geoLat = parcel.readString()
                location.geoLong = parcel.readString()
                return location
            }
            // Kinds 1 and 2 build the same type.
            1 -> return Place(parcel)
            2 -> return Place(parcel)
            3 -> return PointOfInterest(parcel)
            4 -> return StationSearchResult(parcel)
            5 -> {
                val departure = Departure()
                departure.isLive = false
                // Read order is title, time, detail, then the live flag.
                departure.title = parcel.readString()
                departure.time = parcel.readString()
                departure.detail = parcel.readString()
                departure.isLive = parcel.readBoolean()
                return departure
            }
            6 -> {
                val platform = Platform()
                // Departures come before the name and are added into the list Platform already
                // holds, so that list must exist on a new Platform.
                parcel.readTypedList(platform.departures, Departure.CREATOR)
                platform.name = parcel.readString()
                return platform
            }
            7 -> {
                val route = FavouriteRoute()
                // Pinned and hidden state is not parceled, so a read route always starts with both
                // false.
                route.pinned = false
                route.hidden = false
                // Both ends are read with the SearchableLocation class loader, then the name.
                route.origin = parcel.readParcelable<SearchableLocation>(SearchableLocation::class.java.classLoader)
                route.destination = parcel.readParcelable<SearchableLocation>(SearchableLocation::class.java.classLoader)
                route.name = parcel.readString()
                return route
            }
            8 -> return MediaItem.CREATOR.createFromParcel(parcel)
            9 -> return MediaDescriptionCompat.CREATOR.createFromParcel(parcel)
            10 -> return MediaMetadataCompat.CREATOR.createFromParcel(parcel)
            11 -> return RatingCompat.CREATOR.createFromParcel(parcel)
            12 -> return QueueItem.CREATOR.createFromParcel(parcel)
            // MediaSessionCompat.ResultReceiverWrapper is package-private in the media library.
            13 -> return (Class.forName(RESULT_RECEIVER_WRAPPER).getDeclaredField("CREATOR")
                .apply { isAccessible = true }.get(null) as Parcelable.Creator<*>).createFromParcel(parcel)
            14 -> return Token.CREATOR.createFromParcel(parcel)
            15 -> return ParcelableVolumeInfo.CREATOR.createFromParcel(parcel)
            16 -> return PlaybackStateCompat.CREATOR.createFromParcel(parcel)
            17 -> return android.support.v4.os.ResultReceiver.CREATOR.createFromParcel(parcel)
            18 -> {
                var intent: Intent? = null
                val resultCode = parcel.readInt()
                // A nonzero flag means an Intent follows; with 0 the result carries null data, so
                // code 5 and flag 0 give ActivityResult(5, null).
                if (parcel.readInt() != 0) {
                    intent = Intent.CREATOR.createFromParcel(parcel)
                }
                return ActivityResult(resultCode, intent)
            }
            // Kinds above 19 and negative kinds reach the ParcelImpl branch below.
            19 -> return IntentSenderRequest.CREATOR.createFromParcel(parcel)
            else -> return ParcelImpl.CREATOR.createFromParcel(parcel)
        }
    }

    /**
     * Gives an all-null array whose element type matches what read returns for the same kind, so
     * newArray stays consistent with createFromParcel.
     */
    fun arrays(size: Int): Array<out Any?> {
        when(kind) {
            0 -> return arrayOfNulls<LiveLocation>(size)
            1 -> return arrayOfNulls<Place>(size)
            2 -> return arrayOfNulls<Place>(size)
            3 -> return arrayOfNulls<PointOfInterest>(size)
            4 -> return arrayOfNulls<StationSearchResult>(size)
            5 -> return arrayOfNulls<Departure>(size)
            6 -> return arrayOfNulls<Platform>(size)
            7 -> return arrayOfNulls<FavouriteRoute>(size)
            8 -> return arrayOfNulls<MediaItem>(size)
            9 -> return arrayOfNulls<MediaDescriptionCompat>(size)
            10 -> return arrayOfNulls<MediaMetadataCompat>(size)
            11 -> return arrayOfNulls<RatingCompat>(size)
            12 -> return arrayOfNulls<QueueItem>(size)
            // The wrapper class cannot be named here, so the array is built by reflection with the
            // loaded class as its element type.
            13 -> return java.lang.reflect.Array.newInstance(Class.forName(RESULT_RECEIVER_WRAPPER), size) as Array<out Any?>
            14 -> return arrayOfNulls<Token>(size)
            15 -> return arrayOfNulls<ParcelableVolumeInfo>(size)
            16 -> return arrayOfNulls<PlaybackStateCompat>(size)
            17 -> return arrayOfNulls<android.support.v4.os.ResultReceiver>(size)
            18 -> return arrayOfNulls<ActivityResult>(size)
            19 -> return arrayOfNulls<IntentSenderRequest>(size)
            else -> return arrayOfNulls<ParcelImpl>(size)
        }
    }

    companion object {
        /**
         * Binary name of a nested class, with the dollar sign escaped in the Kotlin string; read
         * and arrays look it up again by this name on every kind 13 call, with nothing cached.
         */
        const val RESULT_RECEIVER_WRAPPER = "android.support.v4.media.session.MediaSessionCompat\$ResultReceiverWrapper"
    }
}
