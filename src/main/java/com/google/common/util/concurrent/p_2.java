/*
 * Supplier that turns a stored stripe count into a fresh result from one of two Striped factories
 * on every get. Selector 0 uses a, and any other value uses c.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

public final class p_2 implements Supplier {
    // Selects which of the bundled suppliers this instance runs.
    public final int b;
    public final int c;

    public p_2(int stripes, int outer) {
        this.b = outer;
        this.c = stripes;
    }

    @Override
    public final Object get() {
        int i = this.b;
        int stripes = this.c;
        switch (i) {
            case 0:
                return Striped.a(stripes);
            default:
                return Striped.c(stripes);
        }
    }
}
