/*
 * Per-subscriber state for LatestValueSubject: it holds the downstream and delivers items through
 * test. During the initial replay it buffers incoming items so that they follow the replayed value
 * in order. Disposal marks it cancelled and removes it from the parent's array.
 */
package app.rx.subject;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList.NonThrowingPredicate;

import app.tasks.NodeBuffer;

import io.reactivex.internal.util.NotificationLite;

import app.reactive.m_2;

public final class SubjectSubscriber implements Disposable, NonThrowingPredicate {
    public boolean emitting;
    public boolean fastPath;
    public NodeBuffer bufferQueue;
    /**
     * Set once direct delivery has begun; afterwards emitNext skips the lock and the index check.
     */
    public boolean fastPathReady;
    public volatile boolean cancelled;
    /**
     * Parent index read together with the replayed value; an emitNext carrying this same index is
     * dropped, since that value was already replayed.
     */
    public long startIndex;
    public final m_2 downstream;
    public final LatestValueSubject parent;

    public SubjectSubscriber(m_2 downstream, LatestValueSubject parent) {
        this.downstream = downstream;
        this.parent = parent;
    }

    public final void emitNext(long newIndex, Object value) {
        if (this.cancelled) {
            return;
        }
        if (!this.fastPathReady) {
            synchronized (this) {
                if (!this.cancelled) {
                    if (this.startIndex != newIndex) {
                        // Buffer the value while the initial replay is still running
                        if (this.fastPath) {
                            NodeBuffer tail = this.bufferQueue;
                            if (tail == null) {
                                tail = new NodeBuffer();
                                this.bufferQueue = tail;
                            }
                            int idx = tail.count;
                            // A full tail node (count 4) gets a new five-slot node linked through
                            // slot 4 of the old one; the item goes into slot 0, leaving count at
                            // 1.
                            if (idx == 4) {
                                Object[] newTail = new Object[5];
                                Object current = tail.tail;
                                ((Object[])current)[4] = newTail;
                                tail.tail = newTail;
                                idx = 0;
                            }
                            ((Object[])tail.tail)[idx] = value;
                            tail.count = idx + 1;
                            return;
                        }
                        // With no replay in progress, setting emitting makes the subject skip its
                        // replay, and items are delivered directly from here on.
                        this.emitting = true;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            this.fastPathReady = true;
        }
        test(value);
    }

    @Override
    public final void dispose() {
        if (!this.cancelled) {
            this.cancelled = true;
            // cancelled is set before removal, so emitNext and test stop delivering even before
            // remove finishes.
            parent.remove(this);
        }
    }

    @Override
    public final boolean isDisposed() {
        return this.cancelled;
    }

    @Override
    public final boolean test(Object value) {
        // Returns true once cancelled, which also ends the subject's drain loop.
        if (!this.cancelled) {
            return NotificationLite.a(value, this.downstream);
        } else {
            return true;
        }
    }
}
