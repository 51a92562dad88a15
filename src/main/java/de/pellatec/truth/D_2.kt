package de.pellatec.truth

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import uk.co.teldera.isubway.R

/** The views of one row of the station screen's bundle card (layout station_info_row). */
class D_2(
    @JvmField val a: RelativeLayout,
    @JvmField val b: TextView,
    @JvmField val c: ImageView,
    @JvmField val d: TextView,
) {
    companion object {
        /** Binds an inflated row; a missing view throws with its resource name. */
        @JvmStatic
        fun c(view: View): D_2 {
            fun <T : View> child(id: Int): T =
                view.findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            return D_2(view as RelativeLayout, child(R.id.station_row_title), child(R.id.station_row_icon), child(R.id.station_row_detail))
        }
    }
}
