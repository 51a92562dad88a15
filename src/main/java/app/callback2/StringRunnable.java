/*
 * Defers a D5 call that takes one String. Type 0 calls D5.a, type 1 calls D5.c, and any other type
 * calls D5.b, each with the stored target and text.
 */
package app.callback2;

import com.inmobi.media.D5;

public final class StringRunnable implements Runnable {
    public final int type;
    public final D5 target;
    public final String text;


    public StringRunnable(D5 target, String text, int type) {
        this.type = type;
        this.target = target;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                D5.a(this.target, this.text);
                return;
            case 1:
                D5.c(this.target, this.text);
                return;
            default:
                D5.b(this.target, this.text);
        }
    }
}
