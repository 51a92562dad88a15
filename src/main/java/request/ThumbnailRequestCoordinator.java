/*
 * Coordinates a thumbnail request and a full request for one image, guarding both states with a
 * lock supplied by the caller and deferring each permission check to an optional parent
 * coordinator. begin handles the thumbnail before the full request, and success of the full
 * request clears an unfinished thumbnail. Only the full request may set the image or report
 * running, and the thumbnail may report status only until the full request succeeds. The cleared,
 * complete and running checks report the full request's state alone.
 */
package request;

import com.bumptech.glide.request.RequestCoordinator$RequestState;

public final class ThumbnailRequestCoordinator implements RequestCoordinator, NetworkContext {
    public volatile com.bumptech.glide.request.a_2 fullRequest;
    public volatile NetworkContext thumbRequest;
    public final Object lock;
    public final Object parent;
    public RequestCoordinator$RequestState thumbState;
    public RequestCoordinator$RequestState fullState;
    /**
     * True only while begin runs. A clear() made from inside begin, on the same thread since the
     * lock is reentrant, resets it and so skips the full request's step.
     */
    public boolean inBegin;

    /**
     * Both states start as CLEARED. thumbRequest and fullRequest must be assigned before begin,
     * clear, pause or isAnyResourceSet, which use them without null checks.
     */
    public ThumbnailRequestCoordinator(Object lock, RequestCoordinator parent) {
        this.lock = lock;
        this.parent = parent;
        RequestCoordinator$RequestState cleared = RequestCoordinator$RequestState.CLEARED;
        this.thumbState = cleared;
        this.fullState = cleared;
    }

    @Override
    public final boolean isAnyResourceSet() {
        // Combines the thumbnail's answer with the full request's a(); canSetImage refuses once
        // this is true.
        Object lockObject = this.lock;
        synchronized (lockObject) {
            return this.thumbRequest.isAnyResourceSet() || this.fullRequest.a();
        }
    }

    @Override
    public final boolean canSetImage(NetworkContext request) {
        Object lockObject = this.lock;
        synchronized (lockObject) {
            Object parentCoordinator = this.parent;
            boolean result;
            // A parent that refuses decides for both children. Otherwise only the full request may
            // set the image, and only while no resource is set.
            if (parentCoordinator != null && !((RequestCoordinator) parentCoordinator).canSetImage(this)) {
                result = false;
            } else {
                if (!request.equals(this.fullRequest) || this.isAnyResourceSet()) {
                    return false;
                }

                result = true;
            }

            return result;
        }
    }

    @Override
    public final boolean isCleared() {
        Object lockObject = this.lock;
        synchronized (lockObject) {
            return this.fullState == RequestCoordinator$RequestState.CLEARED;
        }
    }

    @Override
    public final void clear() {
        Object lockObject = this.lock;
        synchronized (lockObject) {
            this.inBegin = false;
            RequestCoordinator$RequestState cleared = RequestCoordinator$RequestState.CLEARED;
            // Both states return to CLEARED before the requests themselves are cleared.
            this.thumbState = this.fullState = cleared;
            this.thumbRequest.clear();
            this.fullRequest.clear();
        }
    }

    @Override
    public final void onRequestFailed(NetworkContext request) {
        Object lockObject = this.lock;
        synchronized (lockObject) {
            // A failed thumbnail is only recorded; the parent hears only of a failed full request.
            if (!request.equals(this.fullRequest)) {
                this.thumbState = RequestCoordinator$RequestState.FAILED;
                return;
            }

            this.fullState = RequestCoordinator$RequestState.FAILED;
            RequestCoordinator parentCoordinator = (RequestCoordinator) this.parent;
            if (parentCoordinator != null) {
                parentCoordinator.onRequestFailed(this);
            }
        }
    }

    @Override
    public final boolean isComplete() {
        Object lockObject = this.lock;
        synchronized (lockObject) {
            return this.fullState == RequestCoordinator$RequestState.SUCCESS;
        }
    }

    @Override
    public final boolean isEquivalentTo(NetworkContext request) {
        if (request instanceof ThumbnailRequestCoordinator) {
            ThumbnailRequestCoordinator other = (ThumbnailRequestCoordinator) request;
            boolean fullMatches;
            // Two coordinators are equivalent when their full requests match and then their
            // thumbnails match; two nulls count as a match. No lock is taken here.
            if (this.fullRequest == null) {
                if (other.fullRequest == null) {
                    fullMatches = true;
                } else {
                    fullMatches = false;
                }
            } else {
                fullMatches = this.fullRequest.f(other.fullRequest);
            }

            if (fullMatches) {
                if (this.thumbRequest == null) {
                    if (other.thumbRequest == null) {
                        return true;
                    }

                    return false;
                }

                return this.thumbRequest.isEquivalentTo(other.thumbRequest);
            }
        }

        return false;
    }

    @Override
    public final boolean canNotifyStatusChanged(NetworkContext request) {
        Object lockObject = this.lock;
        synchronized (lockObject) {
            Object parentCoordinator = this.parent;
            boolean result;
            if (parentCoordinator != null && !((RequestCoordinator) parentCoordinator).canNotifyStatusChanged(this)) {
                result = false;
            } else {
                check:
                {
                    // The full request may always report status; any other request may do so only
                    // while the full request has not succeeded.
                    if (!request.equals(this.fullRequest)) {
                        RequestCoordinator$RequestState state = this.fullState;
                        RequestCoordinator$RequestState success = RequestCoordinator$RequestState.SUCCESS;
                        if (state == success) {
                            break check;
                        }
                    }

                    result = true;
                    return result;
                }

                result = false;
            }

            return result;
        }
    }

    @Override
    public final RequestCoordinator getRoot() {
        Object lockObject = this.lock;
        synchronized (lockObject) {
            Object parentCoordinator = this.parent;
            RequestCoordinator root;
            // Climbs the parent chain, so nested coordinators all report the topmost one.
            if (parentCoordinator != null) {
                root = (RequestCoordinator) parentCoordinator;
                return root.getRoot();
            } else {
                root = this;
            }

            return root;
        }
    }

    @Override
    public final void onRequestSuccess(NetworkContext request) {
        Object lockObject = this.lock;
        synchronized (lockObject) {
            // Any request other than the thumbnail counts as the full one.
            if (!request.equals(this.thumbRequest)) {
                this.fullState = RequestCoordinator$RequestState.SUCCESS;
                Object parentObject = this.parent;
                if (parentObject != null) {
                    RequestCoordinator parentCoordinator = (RequestCoordinator) parentObject;
                    parentCoordinator.onRequestSuccess(this);
                }

                // A thumbnail whose state is not complete when the full request succeeds is
                // cleared.
                if (!this.thumbState.isComplete()) {
                    this.thumbRequest.clear();
                }

            } else {
                // A thumbnail's success is recorded without telling the parent.
                this.thumbState = RequestCoordinator$RequestState.SUCCESS;
            }
        }
    }

    @Override
    public final boolean canNotifyRunning(NetworkContext request) {
        Object lockObject = this.lock;
        synchronized (lockObject) {
            Object parentCoordinator = this.parent;
            boolean result;
            check:
            {
                // Only the full request may report running, and only when it is not paused and the
                // parent permits it or is absent; the thumbnail never does.
                if (parentCoordinator == null || ((RequestCoordinator) parentCoordinator).canNotifyRunning(this)) {
                    if (request.equals(this.fullRequest)) {
                        RequestCoordinator$RequestState state = this.fullState;
                        RequestCoordinator$RequestState paused = RequestCoordinator$RequestState.PAUSED;
                        if (state != paused) {
                            result = true;
                            break check;
                        }
                    }
                }

                result = false;
            }

            return result;
        }
    }

    @Override
    public final boolean isRunning() {
        Object lockObject = this.lock;
        synchronized (lockObject) {
            return this.fullState == RequestCoordinator$RequestState.RUNNING;
        }
    }

    @Override
    public final void begin() {
        Object lockObject = this.lock;
        synchronized (lockObject) {
            this.inBegin = true;

            try {
                RequestCoordinator$RequestState state = this.fullState;
                RequestCoordinator$RequestState target = RequestCoordinator$RequestState.SUCCESS;
                // Once the full request has succeeded, the thumbnail is not begun again, and a
                // thumbnail already RUNNING is not begun twice.
                if (state != target) {
                    state = this.thumbState;
                    target = RequestCoordinator$RequestState.RUNNING;
                    if (state != target) {
                        this.thumbState = target;
                        this.thumbRequest.begin();
                    }
                }

                // Skipped if clear() ran during the thumbnail's begin and reset inBegin; a full
                // request already RUNNING is left alone.
                if (this.inBegin) {
                    state = this.fullState;
                    target = RequestCoordinator$RequestState.RUNNING;
                    if (state != target) {
                        this.fullState = target;
                        this.fullRequest.j();
                    }
                }
            } finally {
                // Reset even if a begin call throws, so the flag never stays set outside begin.
                this.inBegin = false;
            }

        }
    }

    @Override
    public final void pause() {
        Object lockObject = this.lock;
        synchronized (lockObject) {
            RequestCoordinator$RequestState state = this.thumbState;
            RequestCoordinator$RequestState paused = RequestCoordinator$RequestState.PAUSED;
            // Only requests whose state is not complete are paused, so finished results keep their
            // state.
            if (!state.isComplete()) {
                this.thumbState = paused;
                this.thumbRequest.pause();
            }

            if (!this.fullState.isComplete()) {
                this.fullState = paused;
                this.fullRequest.pause();
            }

        }
    }
}
