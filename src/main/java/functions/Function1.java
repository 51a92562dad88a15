/*
 * Function type with one Object argument whose invoke returns an Object, extending
 * kotlin.Function.
 */
package functions;

public interface Function1 extends kotlin.Function {
   Object invoke(Object p1);
}
