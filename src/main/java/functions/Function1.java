package functions;

/**
 * Callback with one argument that returns an Object result.
 */
public interface Function1 extends L2.c_2 {
   Object invoke(Object p1);
}
