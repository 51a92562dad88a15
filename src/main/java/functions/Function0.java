package functions;

/**
 * Callback with no arguments that returns an Object result.
 */
public interface Function0 extends L2.c_2 {
   Object invoke();
}
