/*
 * Packs a Network and a selector into one Function. Each call to apply sends the input either to
 * the network's own incidentNodes or to one of two ImmutableNetwork helpers, and the selector
 * decides which.
 */
package com.google.common.graph;

import com.google.common.base.Function;

public final class b_2 implements Function {
    // Selects which of the bundled functions this instance applies.
    public final int b;
    public final Network c;

    public b_2(Network network, int outer) {
        this.b = outer;
        this.c = network;
    }

    @Override
    public final Object apply(Object input) {
        int i = this.b;
        Network network = this.c;
        switch (i) {
            case 0:
                return network.incidentNodes(input);
            case 1:
                return ImmutableNetwork.b(network, input);
            // Any selector other than 0 or 1 ends here, negative values included.
            default:
                return ImmutableNetwork.a(network, input);
        }
    }
}
