package uk.co.teldera.isubway.model.datamanager;

import java.io.Serializable;

/**
 * A search node; following prevRouteNode links walks back along the path that reached it.
 */
public abstract class RouteNodeBase implements Serializable {
    public final int nodeIndex; // The id of this node

    int cost; // The cost recorded for reaching this node.
    RouteNodeBase prevRouteNode; // The node that preceded this one on the path.
    public int prevLinkIndex; // The connection on that preceded node.

    public RouteNodeBase(int idx) {
        this.nodeIndex = idx;
    }
}
