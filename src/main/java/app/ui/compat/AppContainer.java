package app.ui.compat;

/**
 * A holder whose role the kind names. container is the shared instance (kind 0); kind 2 holds the
 * paint of a route leg that VerticalLineSegmentView draws.
 */
public final class AppContainer {
    public static final AppContainer container = new AppContainer(0, false);

    public final int kind;
    public Object paint;

    public AppContainer(int kind, boolean flag) {
        this.kind = kind;
    }
}
