package adapters;

/** A view of a list. */
public interface ListView {
}
