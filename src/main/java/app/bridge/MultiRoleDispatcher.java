package app.bridge;

/**
 * A holder whose job the kind number names; target is the object it holds and works on, set by
 * whoever fills it (kind 3: a web message port, kind 9: the paint of a route leg in ChangeView,
 * kind 16: a subscription screen's layout config). The flag the callers pass is always false and
 * changes nothing.
 */
public final class MultiRoleDispatcher {
    public final int kind;
    public Object target;

    public MultiRoleDispatcher(int kind, boolean flag) {
        this.kind = kind;
    }
}
