package functions;

/**
 * Callback with three arguments that returns an Object result.
 */
public interface Function3 extends L2.c_2 {
   Object invoke(Object p1, Object p2, Object p3);
}
