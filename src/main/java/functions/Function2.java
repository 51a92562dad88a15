/*
 * Function type with two Object arguments whose invoke returns an Object, extending
 * kotlin.Function.
 */
package functions;

public interface Function2 extends kotlin.Function {
   Object invoke(Object p1, Object p2);
}
