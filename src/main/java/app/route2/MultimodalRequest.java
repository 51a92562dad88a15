/*
 * Turns an origin and destination into a multimodal route query and sends it through an ApiRequest
 * this object owns. The constructor makes this object the request's listener, and
 * planMultimodalRoute builds and fires the URL. The reply comes back through onSuccess or
 * onFailure. Each of them calls onResult on the callback kept in the inherited data field, passing
 * this parser, a success flag and either the response body or the error message.
 */
package app.route2;

import app.journey.JourneyResultParser;
import app.ui.SessionResultHandler;

import android.content.Context;

import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.utils.AppUtils;

import app.network.ApiRequest;
import app.network.ResponseListener;

/**
 * Builds and dispatches multimodal route requests. The response
 * is passed back to the supplied callback as a {@link RouteCallback}.
 */
public final class MultimodalRequest extends JourneyResultParser implements ResponseListener {

    public final ApiRequest requester;
    /** requester, under the name the results screen cancels it by. */
    public final ApiRequest request;

    public MultimodalRequest(SessionResultHandler callback) {
        super(1, false);
        requester = new ApiRequest(this);
        request = requester;

        // Both handlers cast data to RouteCallback, so the handler passed in must also implement
        // RouteCallback, or the reply ends in a ClassCastException.
        data = callback;
    }

    @Override
    public final void onSuccess(ApiRequest request, String response) {
        // forward result to caller
        ((RouteCallback) data).onResult(this, true, response);
    }

    @Override
    public final void onFailure(ApiRequest request, Exception ex) {
        ex.printStackTrace();

        // notify failure to caller
        ((RouteCallback) data).onResult(this, false, ex.getMessage());
    }

    /**
     * Initiates a multimodal route request.
     */

    public final void planMultimodalRoute(Context context, SubwayDataManager dataManager, SearchableLocation origin, SearchableLocation destination, boolean optimise) {

        // A missing context or data manager returns without sending, so no callback is made for
        // that call.
        if (context == null || dataManager == null) return;

        String locFrom = "";
        // A station location becomes "latitude,longitude" from its station record, such as
        // "51.5,-0.12"; other location types supply their own location string.
        if (origin.getType() == SearchableLocation.Type.STATION) {
            locFrom = dataManager.getStation(origin.getIdentifier()).latitude + "," + dataManager.getStation(origin.getIdentifier()).longitude;
        } else locFrom = origin.getLocation();

        String locTo = "";
        if (destination.getType() == SearchableLocation.Type.STATION) {
            locTo = dataManager.getStation(destination.getIdentifier()).latitude + "," + dataManager.getStation(destination.getIdentifier()).longitude;
        } else locTo = destination.getLocation();

        //get parameters formatted
        String reqParams = "origin=" + locFrom + "&dest=" + locTo + "&modes=SUBWAY,TRAM,RAIL,BUS,CAR,BICYCLE,WALK";

        String reqUrl = AppUtils.buildUrl(context, "multimodalroute", reqParams);

        requester.execute(reqUrl);
    }
}
