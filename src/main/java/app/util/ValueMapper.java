/*
 * Has one abstract method, so a lambda or method reference can implement it.
 */
package app.util;

/**
 * Maps one value to another.
 */
public interface ValueMapper {
    Object apply(Object value);
}
