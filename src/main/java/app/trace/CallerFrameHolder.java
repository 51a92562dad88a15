/*
 * Implemented by objects that return another CallerFrameHolder via getCallerFrame.
 */
package app.trace;

public interface CallerFrameHolder {
    CallerFrameHolder getCallerFrame();
}
