/*
 * A single static, untyped HashMap that all callers share for the process lifetime.
 */
package app.config;

import java.util.HashMap;

public abstract class CacheHolder {
    public static final HashMap cache = new HashMap();
}
