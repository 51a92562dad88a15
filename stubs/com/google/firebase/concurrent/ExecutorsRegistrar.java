// Stand-in for Firebase's executor registrar (not served): each of its factories gives one shared
// background executor.
package com.google.firebase.concurrent;

import com.google.firebase.components.ComponentContainer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorsRegistrar {
    /**
     * Shared by all factories; the library keeps background, blocking and main-thread executors
     * apart.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService a(ComponentContainer container) {
        return executor;
    }

    public static ExecutorService d(ComponentContainer container) {
        return executor;
    }

    public static ExecutorService e(ComponentContainer container) {
        return executor;
    }

    public static ExecutorService g(ComponentContainer container) {
        return executor;
    }
}
