/*
 * Reads and writes fields and calls methods and constructors by name through reflection, turning
 * off access checks on each member it uses. Lookups start at the given class and walk up through
 * its superclasses, so the nearest declaration wins. Methods and constructors are matched by name
 * and argument count only. Exceptions thrown by the called code come out unwrapped, and a missing
 * member ends in NoSuchFieldError or NoSuchMethodError.
 */
package app.callback2;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Some modes of the dispatcher classes are a served library's own code (its lambdas, under
 * shrinker-made names), which reads fields and calls methods that the library keeps private. These
 * calls reach those members by their real names in the served library, so the modes keep doing
 * what they did.
 */
public final class LibraryAccess {
    private LibraryAccess() {
    }

    /** The value of the field named name, declared by owner's class or one of its superclasses. */
    public static Object get(Object owner, String name) {
        try {
            // owner must not be null, since its runtime class is where the search starts; a field
            // declared in a subclass hides a superclass field of the same name.
            return field(owner.getClass(), name).get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Object owner, String name, Object value) {
        try {
            field(owner.getClass(), name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the static field named name of type. */
    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            // A null receiver is what Field.set takes for a static field; if name is an instance
            // field, set throws a NullPointerException.
            field(type, name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls the method named name that takes args.length parameters on owner (static ones too,
     * then owner is only used to find the class).
     */
    public static Object call(Object owner, String name, Object... args) {
        return invoke(owner.getClass(), owner, name, args);
    }

    /** Calls the static method named name of type. */
    public static Object callStatic(Class<?> type, String name, Object... args) {
        return invoke(type, null, name, args);
    }

    /** A new instance of type made by its constructor that takes args.length parameters. */
    public static Object construct(Class<?> type, Object... args) {
        for (java.lang.reflect.Constructor<?> c : type.getDeclaredConstructors()) {
            // Only the parameter count is compared, so with two constructors of equal arity the
            // first one getDeclaredConstructors returns is used, and that order is unspecified; an
            // argument of the wrong type then fails with IllegalArgumentException.
            if (c.getParameterTypes().length == args.length) {
                c.setAccessible(true);
                try {
                    return c.newInstance(args);
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    // An exception from inside the constructor is rethrown as itself when it is
                    // unchecked or an Error, while a checked cause is wrapped once in
                    // RuntimeException.
                    if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                    if (cause instanceof Error) throw (Error) cause;
                    throw new RuntimeException(cause);
                }
            }
        }
        throw new NoSuchMethodError(type.getName() + ".<init>");
    }

    private static Object invoke(Class<?> type, Object owner, String name, Object[] args) {
        // Subclass methods are tried before superclass ones, so an override is found before the
        // method it overrides.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : owner, args);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                        if (cause instanceof Error) throw (Error) cause;
                        throw new RuntimeException(cause);
                    }
                }
            }
        }
        throw new NoSuchMethodError(type.getName() + "." + name);
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldError(type.getName() + "." + name);
    }
}
