/*
 * Defers a D5 call that takes two Strings, with type choosing among five static D5 methods. Type 0
 * calls a, 1 calls c, 2 calls d and 3 calls e. Every other type, negatives included, falls to b.
 */
package app.callback2;

import com.inmobi.media.D5;

public final class StringPairRunnable implements Runnable {
    public final int type;
    public final D5 target;
    public final String first;
    public final String second;


    public StringPairRunnable(D5 target, String first, String second, int type) {
        this.type = type;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // first and second keep their constructor order in every case.
                D5.a(this.target, this.first, this.second);
                return;
            case 1:
                D5.c(this.target, this.first, this.second);
                return;
            case 2:
                D5.d(this.target, this.first, this.second);
                return;
            case 3:
                D5.e(this.target, this.first, this.second);
                return;
            default:
                D5.b(this.target, this.first, this.second);
        }
    }
}
