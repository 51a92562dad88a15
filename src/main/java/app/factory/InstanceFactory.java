/*
 * Returns a fresh object on each call, typed as Object, so callers cast it.
 */
package app.factory;

/**
 * Makes a new instance on each call.
 */
public interface InstanceFactory {
    Object create();
}
