/*
 * Gives one Function shape to three graph lookups, each of which needs a captured object plus the
 * input. The selector fixes which lookup runs, and so the type the captured object must have.
 */
package com.google.common.graph;

import com.google.common.base.Function;

public final class c_2 implements Function {
    // Selects which of the bundled functions this instance applies.
    public final int b;
    public final Object c;

    public c_2(Object graph, int outer) {
        this.b = outer;
        this.c = graph;
    }

    @Override
    public final Object apply(Object input) {
        int i = this.b;
        Object target = this.c;
        switch (i) {
            case 0:
                return AbstractNetwork$1$1.a((AbstractNetwork$1$1) target, input);

            case 1:
                return Graphs$TransposedGraph$1.a((Graphs$TransposedGraph$1) target, (EndpointPair) input);

            // Any selector other than 0 or 1 ends here. The input must then be an EndpointPair, or
            // the cast throws ClassCastException.
            default:
                return AbstractValueGraph.a((ValueGraph) target, (EndpointPair) input);
        }
    }
}
