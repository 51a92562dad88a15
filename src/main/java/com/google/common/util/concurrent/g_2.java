/*
 * Runnable that keeps a target, an argument and an index so that a later run can call an
 * aggregation helper with all three. Selector 0 treats them as an AggregateFuture, one
 * ListenableFuture and its position. Any other selector treats them as in-completion-order state,
 * a list and a position.
 */
package com.google.common.util.concurrent;

import com.google.common.collect.ImmutableList;

public final class g_2 implements Runnable {
    // Selects which of the bundled tasks this instance runs.
    public final int b;
    public final Object d;
    public final Object f;
    public final int c;

    public g_2(int index, Object target, Object argument, int outer) {
        this.b = outer;
        this.d = target;
        this.f = argument;
        this.c = index;
    }

    @Override
    public final void run() {
        int i = this.b;
        int index = this.c;
        Object target = this.d;
        Object argument = this.f;
        switch (i) {
            case 0:
                AggregateFuture.b((AggregateFuture) target, (ListenableFuture) argument, index);
                return;
            default:
                Futures.a((Futures.InCompletionOrderState) target, (ImmutableList) argument, index);
                return;
        }
    }
}
