/*
 * Bundles one of several small jobs and up to two untyped arguments so they can be posted and run
 * later as a Runnable. An integer kind picks the job. Kind 0 shows a one-time line-status tooltip
 * on a row's bell icon. Kind 1 stores the remote push re-register interval in whole hours. Kind 2
 * passes a response to a request's listener, and any other kind passes a failure. The caller must
 * supply arguments of the types the chosen kind casts to, or run throws ClassCastException.
 */
package app.departures.ui;

import app.ApplicationBase;
import app.remoteconfig.RemoteConfig;
import app.network.ApiRequest;

import android.content.Context;
import android.content.SharedPreferences;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.Tooltips;

public final class DeferredAction implements java.lang.Runnable {
    public final Object first;
    public final Object second;
    /**
     * Selects the branch in run; any value other than 0, 1 and 2 runs the failure-delivery branch.
     */
    public final int kind;

    public DeferredAction(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {


        switch(kind) {
            case 0:
            {
                LineStatusViewHolder localHolder = ( LineStatusViewHolder ) second;
                LineStatusAdapter adapter = (LineStatusAdapter)first;

                try {
                    // The tooltip is shown only when both screen coordinates are non-zero, so an
                    // icon reporting a zero x or y gets none on this run.
                    int[] loc = new int[2];
                    localHolder.statusIcon.getLocationOnScreen(loc);
                    if (loc[0] != 0 && loc[1] != 0) {
                        // Check if this is the first time showing the tooltip
                        if (!AppUtils.isTooltipSeen(localHolder.itemView.getContext(), Tooltips.Tooltip.LINE_STATUS_1)) {

                            // Display only if requested by the adapter
                            if ( adapter.showTooltip) {
                                String tooltip1String = localHolder.statusIcon.getContext().getString(R.string.line_status_tooltip1);
                                com.skydoves.balloon.Balloon balloon = AppUtils.createTooltipBalloon(localHolder.statusIcon.getContext(), adapter.lifecycleOwner,
                                        tooltip1String, 6000L);

                                // The balloon is shown, and the tooltip marked seen, only while
                                // the view model's ready value is false; otherwise the tooltip
                                // stays unseen and can show on a later run.
                                if (null != balloon && !adapter.viewModel.ready.getValue()) {
                                    balloon.showAlignBottom(localHolder.statusIcon, 0, 0);

                                    // Save that tooltip is shown
                                    AppUtils.markTooltipSeen(localHolder.statusIcon.getContext(), Tooltips.Tooltip.LINE_STATUS_1);

                                    // Clearing the adapter flag stops later runs posted for this
                                    // adapter from showing the tooltip again, in addition to the
                                    // persisted seen mark.
                                    adapter.showTooltip = false;
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {

                    // Any failure while measuring or showing the tooltip is only printed, so the
                    // row still works without it.
                    e.printStackTrace();
                }
            }
            break;

            case 1:
            {
                long updateInterval = RemoteConfig.getInstance().remoteConfig.getLong("push_server_reregister_interval");
                // Integer division by 3600 truncates, so 7200 becomes 2, 5399 becomes 1 and
                // anything below 3600 becomes 0.
                int updateIntervalIdxHours = ( int ) (updateInterval / 3600L);

                AppUtils.log("f", "updateIntervalCheckTime [" + updateInterval + "] hrs[" + updateIntervalIdxHours + "]");

                ApplicationBase app = (ApplicationBase)second;
                // apply saves the hour count to the private preferences file in the background, so
                // run does not wait on disk.
                SharedPreferences.Editor editor = app.getSharedPreferences("longbow", Context.MODE_PRIVATE).edit();
                editor.putInt("hrs", updateIntervalIdxHours);
                editor.apply();
            }
            break;

            case 2:
            {
                ApiRequest request = ( ApiRequest ) first;
                String response = ( String) second;

                // A request with no listener drops the response silently.
                if( request.listener != null ) {
                    request.listener.onResponseReceived(request, response);
                }
            }
            break;

            // Every kind other than 0, 1 and 2 ends up here and expects an ApiRequest and an
            // Exception.
            default: {
                ApiRequest request = ( ApiRequest ) first;
                Exception ee = ( Exception ) second;

                if( request.listener != null ) {
                    request.listener.onRequestFailed(request, ee);
                }
            }
            break;
        }
    }
}
