package app.config

import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.media.MediaDescription
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat.QueueItem
import android.support.v4.media.session.MediaSessionCompat.ResultReceiverWrapper
import android.support.v4.media.session.MediaSessionCompat.Token
import android.support.v4.media.session.ParcelableVolumeInfo
import android.support.v4.media.session.PlaybackStateCompat

import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.versionedparcelable.ParcelImpl

import resultreceiver.ResultCallback
import resultreceiver.ResultCallbackProxy
import resultreceiver.ResultCallbackStub
import uk.co.teldera.isubway.model.LiveLocation
import uk.co.teldera.isubway.model.Place
import uk.co.teldera.isubway.model.PointOfInterest
import uk.co.teldera.isubway.model.SearchableLocation
import uk.co.teldera.isubway.model.StationSearchResult
import uk.co.teldera.isubway.model.departureboards.Departure
import uk.co.teldera.isubway.model.departureboards.Platform
import uk.co.teldera.isubway.model.favourites.FavouriteRoute

/**
 * One creator serves many types, chosen by kind. createFromParcel and newArray must map each kind
 * to the same type, and any unlisted kind reads a ParcelImpl.
 */
class ParcelCreator (val kind: Int): Parcelable.Creator<Any?> {
    override fun createFromParcel(parcel: Parcel): Any? {
        when (kind) {
            0 -> {
                // Reads must follow the writer's order: label, geoLat, then geoLong. extra is not
                // in the parcel, so it stays "". A null read replaces the "" default of the other
                // three.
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
            1 -> return Place(parcel)
            // Kinds 1 and 2 both give a Place.
            2 -> return Place(parcel)
            3 -> return PointOfInterest(parcel)
            4 -> return StationSearchResult(parcel)
            5 -> {
                val departure = Departure()
                departure.isLive = false
                departure.title = parcel.readString()
                departure.time = parcel.readString()
                departure.detail = parcel.readString()
                // The order is title, time, detail, then the live flag.
                departure.isLive = parcel.readBoolean()
                return departure
            }
            6 -> {
                val platform = Platform()
                // The departures list is read first, into the list the Platform already holds, and
                // the name after it.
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
                // Either end may read as null.
                route.origin = parcel.readParcelable<SearchableLocation>(SearchableLocation::class.java.classLoader)
                route.destination = parcel.readParcelable<SearchableLocation>(SearchableLocation::class.java.classLoader)
                route.name = parcel.readString()
                return route
            }
            8 -> return MediaItem(parcel)
            9 -> {
                var result: Any? = null
                // A framework MediaDescription is read and then converted. If it reads as null,
                // the result is null.
                val frameworkObject: Any? = MediaDescription.CREATOR.createFromParcel(parcel)
                if (frameworkObject != null) {
                    val description = frameworkObject as MediaDescription
                    val mediaId: String? = description.mediaId
                    val title: CharSequence? = description.title
                    val subtitle: CharSequence? = description.subtitle
                    val descriptionText: CharSequence? = description.description
                    val iconBitmap: Bitmap? = description.iconBitmap
                    val iconUri: Uri? = description.iconUri
                    var extras: Bundle? = description.extras
                    val extrasUri: Uri?
                    if (extras != null) {
                        // The loader is set before any value is taken out of the extras.
                        extras.classLoader = android.support.v4.media.session.MediaSessionCompat::class.java.classLoader
                        extrasUri = extras.getParcelable<Uri>("android.support.v4.media.description.MEDIA_URI")
                    } else {
                        extrasUri = null
                    }
                    // A media URI kept in the extras is taken out, together with the null-bundle flag.
                    if (extrasUri != null) {
                        // If the bundle holds only the URI and the null-bundle flag, no other
                        // entries remain and extras becomes null. Otherwise only those two keys
                        // are removed.
                        if (extras!!.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                                && extras.size() == 2) {
                            extras = null
                        } else {
                            extras.remove("android.support.v4.media.description.MEDIA_URI")
                            extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                        }
                    }
                    // A URI found in the extras wins over description.mediaUri.
                    val uri: Uri? = extrasUri ?: description.mediaUri
                    val compat = MediaDescriptionCompat(mediaId, title, subtitle,
                            descriptionText, iconBitmap, iconUri, extras, uri)
                    result = compat
                    // The framework object read above is kept in k.
                    compat.k = frameworkObject
                }
                return result
            }
            10 -> return MediaMetadataCompat(parcel)
            11 -> {
                // Style is read before value.
                val ratingStyle = parcel.readInt()
                val ratingValue = parcel.readFloat()
                return RatingCompat(ratingStyle, ratingValue)
            }
            12 -> return QueueItem(parcel)
            13 -> {
                val wrapper = ResultReceiverWrapper()
                wrapper.b = ResultReceiver.CREATOR.createFromParcel(parcel)
                return wrapper
            }
            14 -> {
                // A null class loader makes readParcelable use the default loader. The inner
                // object may be null and is passed to Token as is.
                val parcelable: Parcelable? = parcel.readParcelable<Parcelable>(null)
                return Token(parcelable)
            }
            15 -> {
                val info = ParcelableVolumeInfo()
                // The field order b, d, f, g, c must match the writer.
                info.b = parcel.readInt()
                info.d = parcel.readInt()
                info.f = parcel.readInt()
                info.g = parcel.readInt()
                info.c = parcel.readInt()
                return info
            }
            16 -> return PlaybackStateCompat(parcel)
            17 -> {
                val receiver = android.support.v4.os.ResultReceiver()
                // A null binder leaves the callback null.
                val binder: IBinder? = parcel.readStrongBinder()
                var callback: ResultCallback? = null
                val transactionId = ResultCallbackStub.transactionId
                // A local callback is used directly, a remote one is wrapped in a proxy.
                if (binder != null) {
                    val localInterface: IInterface? = binder.queryLocalInterface(ResultCallback.DESCRIPTOR)
                    if (localInterface != null && localInterface is ResultCallback) {
                        callback = localInterface
                    } else {
                        val proxy = ResultCallbackProxy()
                        callback = proxy
                        proxy.remote = binder
                    }
                }
                receiver.b = callback
                return receiver
            }
            18 -> {
                var intent: Intent? = null
                val resultCode = parcel.readInt()
                // A nonzero int marks an Intent that follows, and 0 means no Intent.
                if (parcel.readInt() != 0) {
                    intent = Intent.CREATOR.createFromParcel(parcel)
                }
                return ActivityResult(resultCode, intent)
            }
            19 -> {
                val parcelable: Parcelable? = parcel.readParcelable(IntentSender::class.java.classLoader)
                // The sender must be present. A null or non-IntentSender value throws here.
                val sender = parcelable!! as IntentSender
                // The fill-in intent may be null. The two flag ints follow it.
                val fillInIntent: Intent? = parcel.readParcelable(Intent::class.java.classLoader)
                val flagsMask = parcel.readInt()
                val flagsValues = parcel.readInt()
                return IntentSenderRequest(sender, fillInIntent, flagsMask, flagsValues)
            }
            else -> return ParcelImpl(parcel)
        }
    }

    /**
     * Each array type matches what createFromParcel returns for the same kind.
     */
    override fun newArray(size: Int): Array<out Any?> {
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
            13 -> return arrayOfNulls<ResultReceiverWrapper>(size)
            14 -> return arrayOfNulls<Token>(size)
            15 -> return arrayOfNulls<ParcelableVolumeInfo>(size)
            16 -> return arrayOfNulls<PlaybackStateCompat>(size)
            17 -> return arrayOfNulls<android.support.v4.os.ResultReceiver>(size)
            18 -> return arrayOfNulls<ActivityResult>(size)
            19 -> return arrayOfNulls<IntentSenderRequest>(size)
            else -> return arrayOfNulls<ParcelImpl>(size)
        }
    }
}
