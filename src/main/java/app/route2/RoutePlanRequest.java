/*
 * Builds a timed route-planning query for two locations and sends it through an ApiRequest this
 * object owns. planRoute sets a departure time five minutes ahead and turns each location into
 * coordinates. It may add station codes and an optimise flag before firing the URL. The reply
 * comes back through onSuccess or onFailure, which call onResult on the RouteCallback kept in the
 * inherited data field with this parser, a success flag and the body or error message.
 */
package app.route2;

import android.content.Context;

import app.journey.JourneyResultParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.utils.AppUtils;

import app.network.ApiRequest;
import app.network.ResponseListener;

/**
 * Builds and dispatches route planning requests. The response
 * is passed back to the supplied {@link RouteCallback}.
 */
public final class RoutePlanRequest extends JourneyResultParser implements ResponseListener {

    public final ApiRequest requester;
    /** requester, under the name the results screen cancels it by. */
    public final ApiRequest request;

    public RoutePlanRequest(RouteCallback callback) {
        super(1, false);
        requester = new ApiRequest(this);
        request = requester;
        data = callback;
    }

    @Override
    public final void onSuccess(ApiRequest request, String response) {
        // forward result to caller
        ((RouteCallback) data).onResult(this, true, response);
    }

    @Override
    public final void onFailure(ApiRequest request, Exception ex) {
        // The message passed on can be null, since Exception.getMessage returns null when none was
        // set.
        ex.printStackTrace();

        // notify failure to caller
        ((RouteCallback) data).onResult(this, false, ex.getMessage());
    }

    /**
     * Initiates a route-planning request.
     */

    public final void planRoute(Context context, SubwayDataManager dataManager, SearchableLocation origin, SearchableLocation destination, boolean optimise) {

        // Without a context or data manager, nothing is sent and no callback follows.
        if (context == null || dataManager == null) return;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.UK);
        TimeZone tz = TimeZone.getTimeZone("Europe/London");

        TimeZone ltz = null;
        // Uses Europe/London while it observes daylight time and plain GMT otherwise; London runs
        // on GMT outside daylight time, so both give UK local time.
        if (tz.inDaylightTime(new Date())) {
            ltz = tz;
        } else {
            ltz = TimeZone.getTimeZone("GMT");
        }

        Calendar myCal = Calendar.getInstance(ltz);
        sdf.setTimeZone(ltz);

        // Resets the stored journey select count to 0 every time a new plan is requested.
        AppUtils.setJourneySelectCount(context, 0);
        // Departure is now plus five minutes, formatted as HH:mm, so 14:58 gives "15:03" and 23:57
        // wraps to "00:02" with no date sent.
        myCal.add(Calendar.MINUTE, 5);
        String journeyTime = sdf.format(myCal.getTime());

        String optimiseParam = "";
        if (optimise) optimiseParam = "&favourites=t";

        String locFrom = "";
        if (origin.getType() == SearchableLocation.Type.STATION) {
            locFrom = dataManager.getStation(origin.getIdentifier()).latitude + "," + dataManager.getStation(origin.getIdentifier()).longitude;
        } else locFrom = origin.getLocation();

        String locTo = "";
        if (destination.getType() == SearchableLocation.Type.STATION) {
            locTo = dataManager.getStation(destination.getIdentifier()).latitude + "," + dataManager.getStation(destination.getIdentifier()).longitude;
        } else locTo = destination.getLocation();

        //get api url
        String testUrl = AppUtils.buildUrl(context, "routeplanning", "origin=" + locFrom + "&dest=" + locTo + "&time=" + journeyTime + "" + optimiseParam);

        //get parameters formatted
        String origName = "";
        String destName = "";
        String og_id = "", ds_id = "";

        // A station result also sends its station code when the data manager has a non-empty one;
        // a null or empty code leaves the parameter out.
        if (origin instanceof StationSearchResult) {
            og_id = dataManager.getStationCode(origin.getIdentifier());
            if (og_id != null && !og_id.isEmpty())
                origName = "&_ptocid=" + og_id;
        }
        if (destination instanceof StationSearchResult) {
            ds_id = dataManager.getStationCode(destination.getIdentifier());
            if (ds_id != null && !ds_id.isEmpty())
                destName = "&_ptdcid=" + ds_id;
        }

        // With no codes and optimise true this gives, for example,
        // "origin=51.5,-0.12&dest=51.4,-0.2&time=15:03&favourites=t".
        String reqParams = "origin=" + locFrom + "&dest=" + locTo + origName + destName + "&time=" + journeyTime + "" + optimiseParam;
        String reqUrl = AppUtils.buildUrl(context, "routeplanning", reqParams);
        requester.execute(reqUrl);
    }
}
