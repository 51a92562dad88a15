/*
 * Supplier that, on each get, calls one of two service helpers on the captured AbstractService.
 * The selector decides which subtype the service is cast to, so a mismatch fails only when get
 * runs, not when the object is built.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

public final class b_2 implements Supplier {
    // Selects which of the bundled suppliers this instance runs.
    public final int b;
    public final AbstractService c;

    public b_2(AbstractService service, int outer) {
        this.b = outer;
        this.c = service;
    }

    @Override
    public final Object get() {
        int i = this.b;
        AbstractService abstractService = this.c;
        switch (i) {
            case 0:
                return AbstractExecutionThreadService$1.a((AbstractExecutionThreadService$1) abstractService);
            default:
                return AbstractScheduledService.ServiceDelegate.a((AbstractScheduledService.ServiceDelegate) abstractService);
        }
    }
}
