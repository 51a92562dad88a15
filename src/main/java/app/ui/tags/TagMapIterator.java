/*
 * Groups three unrelated helpers that share one set of public fields. The first is an index-based
 * iterator over a MapBuilder with fail-fast checks, the second a bounded short reader over a
 * ByteBuffer, and the third a version-gated way to store a typed tag on a View. The meaning of
 * each field depends on which helper is in use, so a subclass must fill the fields for that role
 * before calling it. setTagCompat also depends on the subclass's getTagValue, setTagValue and
 * valuesMatch.
 */
package app.ui.tags;

import android.os.Build;
import android.view.View;

import androidx.core.view.N_2;
import androidx.core.view.Q_2;

import app.ads.consent.AdConsentHelper;

import java.nio.ByteBuffer;
import java.util.ConcurrentModificationException;
import java.util.WeakHashMap;

import kotlin.collections.builders.MapBuilder;

public abstract class TagMapIterator {
    // The fields serve several roles: source is also a ByteBuffer or a Class, lastReturned also a
    // minimum SDK level and buffer offset, expectedModCount also a limit and a change type.
    public Object source;
    public int index;
    public int lastReturned;
    public int expectedModCount;

    /**
     * Creates AdConsentHelper.secondInstance on first use if it is still null; the int constructor
     * skips this and leaves every field at its default.
     */
    public TagMapIterator() {
        if (AdConsentHelper.secondInstance == null) {
            AdConsentHelper.secondInstance = new AdConsentHelper(13);
        }
    }

    public TagMapIterator(int i) {}

    /**
     * Advances index past positions whose entry in the array read from source is negative,
     * stopping at the bound read from source, so index ends on a non-negative entry or on the
     * bound.
     */
    public void skipEmptySlots() {
        while (index < MapBuilder.b((MapBuilder)source) && MapBuilder.d((MapBuilder)source)[index] < 0) {
            index++;
        }
    }

    public void checkForComodification() {
        if (MapBuilder.c((MapBuilder)source) != expectedModCount) throw new ConcurrentModificationException();
    }

    public boolean hasNext() {
        return index < MapBuilder.b((MapBuilder)source);
    }

    /**
     * Reads at the absolute position lastReturned + i and returns 0 once i reaches the limit; with
     * offset 4 and limit 6, readShort(2) reads bytes 6 and 7, while readShort(6) returns 0.
     */
    public int readShort(final int i) {
        return i < this.expectedModCount ? (int)((ByteBuffer)this.source).getShort(this.lastReturned + i) : 0;
    }

    /**
     * Requires a prior element in lastReturned. Afterwards lastReturned is reset to -1, so a
     * second call without a new element throws. The counter that checkForComodification compares
     * is then re-read, so this removal is not mistaken for a concurrent change.
     */
    public void remove() {
        checkForComodification();
        if (lastReturned == -1) {
            throw new IllegalStateException("Call next() before removing element from the iterator.");
        }
        ((MapBuilder)source).i();
        ((MapBuilder)source).u(lastReturned);
        lastReturned = -1;
        expectedModCount = MapBuilder.c((MapBuilder)source);
    }

    /**
     * At or above the minimum SDK level in lastReturned, the subclass stores the value. Below that
     * level, the tag at key index is read, and a value that is not an instance of the Class in
     * source counts as null. Only when valuesMatch accepts the stored and new values are the
     * delegate set, the tag written and Q_2.f called.
     */
    public void setTagCompat(View view, Object obj) {
        if (Build.VERSION.SDK_INT >= lastReturned) {
            setTagValue(view, obj);
        } else {
            Object current;
            if (Build.VERSION.SDK_INT >= lastReturned) {
                current = getTagValue(view);
            } else {
                current = view.getTag(index);
                if (!((Class) source).isInstance(current)) {
                    current = null;
                }
            }
            if (valuesMatch(current, obj)) {
                WeakHashMap viewCompatMap = Q_2.a;
                View.AccessibilityDelegate delegate = N_2.a(view);
                androidx.core.view.b_2 delegateCompat = null;
                if (delegate != null) {
                    if (delegate instanceof androidx.core.view.a_2) {
                        delegateCompat = ((androidx.core.view.a_2) delegate).a;
                    } else {
                        delegateCompat = new androidx.core.view.b_2(delegate);
                    }
                }
                // If the view has no delegate, or the unwrapped one is null, a new b_2 is used, so
                // Q_2.k always receives a non-null object.
                if (delegateCompat == null) {
                    delegateCompat = new androidx.core.view.b_2();
                }
                Q_2.k(view, delegateCompat);
                view.setTag(index, obj);
                Q_2.f(this.expectedModCount, view);
            }
        }
    }

    public abstract Object getTagValue(View view);

    public abstract void setTagValue(View view, Object obj);

    public abstract boolean valuesMatch(Object obj, Object obj2);
}
