/*
 * Supplies a fresh value on demand through one factory method.
 */
package factory;

/**
 * Makes a new value on each call (AdConsentHelper: an empty list).
 */
public interface Producer {
    Object produce();
}
