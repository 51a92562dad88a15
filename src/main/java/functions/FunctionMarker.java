/*
 * Marker interface with no methods that extends kotlin.Function, so implementing types count as
 * functions.
 */
package functions;

public interface FunctionMarker extends kotlin.Function {
}
