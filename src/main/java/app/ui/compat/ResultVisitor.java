/*
 * Carries only a settable executor field; no method here uses it.
 */
package app.ui.compat;

/** Visits a parser (the parser base's visitor role); executor runs its work. */
public class ResultVisitor {
    public Object executor;
}
