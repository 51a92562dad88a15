package adapters;

/** What a list view is made for. */
public interface ViewSpec {
}
