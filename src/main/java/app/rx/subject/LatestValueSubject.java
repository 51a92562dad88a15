/*
 * Multicast subject that stores the latest item, or its terminal notification, and replays it to
 * each new subscriber before forwarding later items. Subscribers live in a copy-on-write array
 * swapped by compare-and-set; once it is the TERMINATED array, new subscribers get the terminal
 * signal at once. Each stored value gets a new index under the write lock, and a new subscriber
 * reads index and value together under the read lock, so SubjectSubscriber can tell the replayed
 * value apart from items emitted meanwhile and buffer those until the replay ends.
 */
package app.rx.subject;

import io.reactivex.disposables.Disposable;


import app.tasks.NodeBuffer;

import io.reactivex.internal.util.NotificationLite;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.reactive.l_2;
import app.reactive.m_2;

public final class LatestValueSubject extends l_2 implements m_2 {
    public static final Object[] EMPTY_ARRAY = new Object[0];
    public static final SubjectSubscriber[] EMPTY_SUBSCRIBERS = new SubjectSubscriber[0];
    /**
     * EMPTY_SUBSCRIBERS and TERMINATED are both empty arrays and differ only by identity; remove
     * treats either one as nothing to do.
     */
    public static final SubjectSubscriber[] TERMINATED = new SubjectSubscriber[0];

    /**
     * Version of the stored value, incremented for each item and once on termination; written only
     * under writeLock.
     */
    public long index;
    public final Lock readLock;
    public final AtomicReference<SubjectSubscriber[]> subscribers;
    /**
     * Latest item or the terminal notification; null until the first item arrives.
     */
    public final AtomicReference<Object> value;
    /**
     * Null while active; set at most once, to ExceptionHelper.TERMINATED on completion or to the
     * Throwable on error.
     */
    public final AtomicReference<Throwable> terminalEvent;
    public final Lock writeLock;

    public LatestValueSubject() {
        ReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
        this.subscribers = new AtomicReference<>(EMPTY_SUBSCRIBERS);
        this.value = new AtomicReference<>();
        this.terminalEvent = new AtomicReference<>();
    }

    @Override
    public final void a(Disposable disposable) {
        // An upstream disposable offered after termination is disposed at once; before that it is
        // left alone.
        if (this.terminalEvent.get() != null) {
            disposable.dispose();
        }
    }

    @Override
    public final void b(Object obj) {
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(obj, "onNext called with null. Null values are generally not allowed in 2.x operators and sources.");
        if (this.terminalEvent.get() != null) {
            return;
        }
        Lock lock = this.writeLock;
        // Index and value change together under the write lock, so a reader under the read lock
        // never pairs a new index with an old value.
        lock.lock();
        this.index++;
        this.value.lazySet(obj);
        lock.unlock();
        // The value is stored before this loop, so a subscriber added during it still gets the
        // item through its own replay.
        for (SubjectSubscriber emitNext : this.subscribers.get()) {
            emitNext.emitNext(this.index, obj);
        }
    }

    @Override
    public final void d(m_2 observableObserver) {
        // The subscriber is handed downstream before it is added, so downstream can dispose it
        // even during the replay.
        SubjectSubscriber subjectSubscriber = new SubjectSubscriber(observableObserver, this);
        observableObserver.a(subjectSubscriber);
        while (true) {
            AtomicReference<SubjectSubscriber[]> atomicReference = this.subscribers;
            SubjectSubscriber[] subjectSubscriberArr = atomicReference.get();
            if (subjectSubscriberArr == TERMINATED) {
                break;
            }
            int length = subjectSubscriberArr.length;
            SubjectSubscriber[] subjectSubscriberArr2 = new SubjectSubscriber[(length + 1)];
            System.arraycopy(subjectSubscriberArr, 0, subjectSubscriberArr2, 0, length);
            subjectSubscriberArr2[length] = subjectSubscriber;
            // The swap is retried while the array is unchanged; if another thread replaced it, the
            // outer loop copies again from the new array.
            do {
                if (atomicReference.compareAndSet(subjectSubscriberArr, subjectSubscriberArr2)) {
                    // Disposed while being added: dispose may have called remove before the add
                    // landed, so the subscriber is removed again here.
                    if (subjectSubscriber.cancelled) {
                        remove(subjectSubscriber);
                        return;
                    }
                    if (!subjectSubscriber.cancelled) {
                        Object t;
                        synchronized (subjectSubscriber) {
                            if (!subjectSubscriber.cancelled) {
                                // If emitNext has already set emitting, it has delivered an item
                                // directly, and no replay is done.
                                if (!subjectSubscriber.emitting) {
                                    LatestValueSubject subject = subjectSubscriber.parent;
                                    Lock lock = subject.readLock;
                                    lock.lock();
                                    subjectSubscriber.startIndex = subject.index;
                                    t = subject.value.get();
                                    lock.unlock();
                                    // fastPath is true only when a value exists to replay; while
                                    // it is set, emitNext buffers instead of delivering.
                                    subjectSubscriber.fastPath = t != null;
                                    subjectSubscriber.emitting = true;
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                        // Replay the latest value, then drain whatever was buffered meanwhile
                        if (t != null && !subjectSubscriber.test(t)) {
                            // Nodes hold up to four items in slots 0 to 3, with slot 4 linking to
                            // the next node; a null slot ends that node.
                            drain:
                            while (!subjectSubscriber.cancelled) {
                                NodeBuffer poll;
                                synchronized (subjectSubscriber) {
                                    poll = subjectSubscriber.bufferQueue;
                                    // An empty buffer ends the replay: clearing fastPath lets
                                    // later items go straight to test.
                                    if (poll == null) {
                                        subjectSubscriber.fastPath = false;
                                        return;
                                    }
                                    subjectSubscriber.bufferQueue = null;
                                }
                                for (Object[] node = (Object[])poll.head; node != null; node = (Object[])node[4]) {
                                    for (int i = 0; i < 4; i++) {
                                        Object item = node[i];
                                        if (item == null) {
                                            break;
                                        }
                                        if (subjectSubscriber.test(item)) {
                                            // A true result from test jumps back to the outer
                                            // loop, which checks cancelled again before taking the
                                            // buffer.
                                            continue drain;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
            } while (atomicReference.get() == subjectSubscriberArr);
        }
        // Reached only when the subject has terminated: the completion marker leads to onComplete,
        // and any other value is passed to onError.
        Throwable th = this.terminalEvent.get();
        if (th == io.reactivex.internal.util.ExceptionHelper.TERMINATED) {
            observableObserver.onComplete();
        } else {
            observableObserver.onError(th);
        }
    }

    /**
     * Copy-on-write removal: removing index 1 of three subscribers copies slots 0 and 2 into a new
     * two-slot array. A lone subscriber leaves EMPTY_SUBSCRIBERS; an absent subscriber, or an
     * empty or terminated array, leaves the array as it is.
     */
    public final void remove(SubjectSubscriber subjectSubscriber) {
        SubjectSubscriber[] subjectSubscriberArr;
        while (true) {
            AtomicReference<SubjectSubscriber[]> atomicReference = this.subscribers;
            SubjectSubscriber[] subjectSubscriberArr2 = atomicReference.get();
            int length = subjectSubscriberArr2.length;
            if (length == 0) {
                return;
            }
            int i = -1;
            int i2 = 0;
            while (true) {
                if (i2 >= length) {
                    break;
                } else if (subjectSubscriberArr2[i2] == subjectSubscriber) {
                    i = i2;
                    break;
                } else {
                    i2++;
                }
            }
            if (i >= 0) {
                if (length != 1) {
                    SubjectSubscriber[] subjectSubscriberArr3 = new SubjectSubscriber[(length - 1)];
                    System.arraycopy(subjectSubscriberArr2, 0, subjectSubscriberArr3, 0, i);
                    System.arraycopy(subjectSubscriberArr2, i + 1, subjectSubscriberArr3, i, (length - i) - 1);
                    subjectSubscriberArr = subjectSubscriberArr3;
                } else {
                    subjectSubscriberArr = EMPTY_SUBSCRIBERS;
                }
                do {
                    if (atomicReference.compareAndSet(subjectSubscriberArr2, subjectSubscriberArr)) {
                        return;
                    }
                } while (atomicReference.get() == subjectSubscriberArr2);
            } else {
                return;
            }
        }
    }

    @Override
    public final void onComplete() {
        AtomicReference<Throwable> atomicReference = this.terminalEvent;
        Throwable terminated = io.reactivex.internal.util.ExceptionHelper.TERMINATED;
        // Only the first terminal event wins; once another is recorded, this call returns without
        // effect.
        while (!atomicReference.compareAndSet(null, terminated)) {
            if (atomicReference.get() != null) {
                return;
            }
        }
        NotificationLite notificationLite = NotificationLite.COMPLETE;
        // After this swap, new subscribers get the terminal signal directly, and the old array
        // lists the subscribers to notify now.
        SubjectSubscriber[] subjectSubscriberArr = this.subscribers.getAndSet(TERMINATED);
        if (subjectSubscriberArr != TERMINATED) {
            // Completion is stored as a value under a new index, like an item, so it passes
            // through the same replay and buffering path.
            Lock lock = this.writeLock;
            lock.lock();
            this.index++;
            this.value.lazySet(notificationLite);
            lock.unlock();
        }
        for (SubjectSubscriber subjectSubscriber : subjectSubscriberArr) {
            subjectSubscriber.emitNext(this.index, notificationLite);
        }
    }

    @Override
    public final void onError(Throwable th) {
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(th, "onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        AtomicReference<Throwable> atomicReference = this.terminalEvent;
        // A second error never reaches subscribers; it is reported to RxJavaPlugins.onError
        // instead.
        while (!atomicReference.compareAndSet(null, th)) {
            if (atomicReference.get() != null) {
                io.reactivex.plugins.RxJavaPlugins.onError(th);
                return;
            }
        }
        Object b = NotificationLite.error(th);
        SubjectSubscriber[] subjectSubscriberArr = this.subscribers.getAndSet(TERMINATED);
        if (subjectSubscriberArr != TERMINATED) {
            Lock lock = this.writeLock;
            lock.lock();
            this.index++;
            this.value.lazySet(b);
            lock.unlock();
        }
        for (SubjectSubscriber subjectSubscriber : subjectSubscriberArr) {
            subjectSubscriber.emitNext(this.index, b);
        }
    }
}
