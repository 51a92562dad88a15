/*
 * Runnable bound to one scheduled-service delegate. Run passes that delegate to one of two static
 * helpers, with 0 choosing b and any other selector choosing c. Nothing is cached, so running the
 * same instance twice calls the helper twice.
 */
package com.google.common.util.concurrent;

public final class f_2 implements Runnable {
    // Selects which of the bundled tasks this instance runs.
    public final int b;
    public final AbstractScheduledService.ServiceDelegate c;

    public f_2(AbstractScheduledService.ServiceDelegate delegate, int outer) {
        this.b = outer;
        this.c = delegate;
    }

    @Override
    public final void run() {
        int i = this.b;
        AbstractScheduledService.ServiceDelegate serviceDelegate = this.c;
        switch (i) {
            case 0:
                AbstractScheduledService.ServiceDelegate.b(serviceDelegate);
                return;
            default:
                AbstractScheduledService.ServiceDelegate.c(serviceDelegate);
                return;
        }
    }
}
