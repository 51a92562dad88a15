/*
 * Function type with three Object arguments whose invoke returns an Object, extending
 * kotlin.Function.
 */
package functions;

public interface Function3 extends kotlin.Function {
   Object invoke(Object p1, Object p2, Object p3);
}
