/*
 * Binds one node to a Function so that each input can be passed, together with that node, through
 * a DirectedGraphConnections or UndirectedGraphConnections helper. The selector picks which helper
 * runs.
 */
package com.google.common.graph;

import com.google.common.base.Function;

public final class d_2 implements Function {
    // Selects which of the bundled functions this instance applies.
    public final int b;
    public final Object c;

    public d_2(Object node, int outer) {
        this.b = outer;
        this.c = node;
    }

    @Override
    public final Object apply(Object input) {
        int i = this.b;
        Object node = this.c;
        switch (i) {
            case 0:
                return DirectedGraphConnections.a(node, input);
            case 1:
                return DirectedGraphConnections.c(node, input);
            case 2:
                // Only this case casts the input, so mapping anything other than a NodeConnection
                // through selector 2 throws ClassCastException.
                return DirectedGraphConnections.b(node, (DirectedGraphConnections.NodeConnection) input);
            default:
                return UndirectedGraphConnections.a(node, input);
        }
    }
}
