/*
 * Parcelable route planner node; its fields are written here and read back by ParcelCreator with
 * type code 0.
 */
package uk.co.teldera.isubway.model.datamanager;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteNode extends RouteNodeBase implements Parcelable {
    // Build route planner tree nodes


    public RouteNode(int idx) {
     super(idx);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nodeIndex);
        dest.writeInt(cost);
        // Writes the predecessor as a nested Parcelable, so the whole chain back along the path is
        // flattened into this one parcel.
        dest.writeParcelable((RouteNode)prevRouteNode, 1);
        dest.writeInt(prevLinkIndex);
    }

    public static final Creator<RouteNode> CREATOR =
        new ParcelCreator(0);
}
