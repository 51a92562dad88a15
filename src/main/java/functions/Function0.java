/*
 * Function type with no arguments whose invoke returns an Object, extending kotlin.Function.
 */
package functions;

public interface Function0 extends kotlin.Function {
   Object invoke();
}
