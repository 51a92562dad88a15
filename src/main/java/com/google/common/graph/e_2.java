/*
 * Captures a graph and a node so that apply can call an ImmutableNetwork or ImmutableValueGraph
 * helper with both of them plus the input. Selector 0 picks the network form, and any other value
 * picks the value-graph form.
 */
package com.google.common.graph;

import com.google.common.base.Function;

public final class e_2 implements Function {
    // Selects which of the bundled functions this instance applies.
    public final int b;
    public final Object d;
    public final Object c;

    public e_2(int outer, Object graph, Object node) {
        this.b = outer;
        this.d = graph;
        this.c = node;
    }

    @Override
    public final Object apply(Object input) {
        int i = this.b;
        Object graph = this.d;
        switch (i) {
            case 0:
                return ImmutableNetwork.c((Network) graph, this.c, input);
            default:
                return ImmutableValueGraph.b((ValueGraph) graph, this.c, input);
        }
    }
}
