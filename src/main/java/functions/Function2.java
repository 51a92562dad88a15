package functions;

/**
 * Callback with two arguments that returns an Object result.
 */
public interface Function2 extends L2.c_2 {
   Object invoke(Object p1, Object p2);
}
