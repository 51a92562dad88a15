package adapters;

/** The items a list view shows. */
public interface ListSource {
}
