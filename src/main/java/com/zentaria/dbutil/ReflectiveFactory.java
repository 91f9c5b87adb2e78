/*
 * Loads classes by name, either through a caller-supplied class loader or through one built over a
 * single path, and creates them with their public no-argument constructor. Callers then configure
 * the object by invoking one-argument setter methods reflectively. Subclasses call newInstanceOf
 * with one or more candidate class names, then use the setProperty overloads on the returned
 * object. close releases the loader only when the path constructor created it, so a
 * caller-supplied loader stays open.
 */
package com.zentaria.dbutil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

public abstract class ReflectiveFactory implements AutoCloseable {
    private final ClassLoader classLoader;
    private final boolean createdClassLoader;

    private static class PathClassLoader extends URLClassLoader {

        private final PermissionCollection permissions = new Permissions();

        public PathClassLoader(Path... paths) {
            // Path.toUri ends in a slash for an existing directory, so URLClassLoader reads a
            // directory as a class folder and any other file as a JAR. The parent loader is the
            // system class loader.
            super(Stream.of(paths)
                    .map(PathClassLoader::toUrl)
                    .toArray(URL[]::new));

            permissions.add(new AllPermission());
            permissions.setReadOnly();
        }

        @Override
        protected PermissionCollection getPermissions(CodeSource codesource) {
            return permissions;
        }

        private static URL toUrl(Path path) {
            try {
                return path.toUri().toURL();
            } catch (MalformedURLException e) {
                throw new IllegalStateException("Internal error. Malformed URL: " + path.toUri(), e);
            }
        }
    }

    protected ReflectiveFactory(ClassLoader classLoader) {
        this.classLoader = classLoader;

        createdClassLoader = false;
    }

    protected ReflectiveFactory(Path classPath) {
        this.classLoader = createClassLoader(classPath);

        createdClassLoader = true;
    }

    @Override
    public void close() throws IOException {

        // Close class loader, but only if one has been created, not if
        // we're sharing one passed in from the outside.
        if (createdClassLoader) {
            ((URLClassLoader) classLoader).close();
        }
    }

    /**
     * Tries the names in order and instantiates the first one that loads, e.g.
     * newInstanceOf("a.New", "a.Old") falls back to a.Old only when a.New is not found. T is
     * unchecked, so a type mismatch surfaces as a ClassCastException where the caller assigns the
     * result.
     */
    protected <T> T newInstanceOf(String... classNames) {
        return newInstance(tryLoadClasses(classNames));
    }

    protected static <T> void setProperty(T object, String property, String value) {
        setProperty(object, property, String.class, value);
    }

    protected static <T> void setProperty(T object, String property, int value) {
        setProperty(object, property, int.class, value);
    }

    protected static <T> void setProperty(T object, String property, boolean value) {
        setProperty(object, property, boolean.class, value);
    }

    private static ClassLoader createClassLoader(Path classPath) {

        if (!Files.exists(classPath)) {
            throw new IllegalStateException("Internal error. Class path doesn't exist: " + classPath);
        }

        return new PathClassLoader(classPath);
    }

    @SuppressWarnings("unchecked")
    private <T> Class<T> tryLoadClasses(String... classNames) {
        // Each ClassNotFoundException is kept and attached as suppressed to the final exception,
        // so the reason for every failed name stays visible. An empty name array fails at once
        // with nothing suppressed.
        final List<ClassNotFoundException> errors = new ArrayList<ClassNotFoundException>();
        for (String className : classNames) {
            try {
                return (Class<T>) classLoader.loadClass(className);
            } catch (ClassNotFoundException e) {
                errors.add(e);
            }
        }

        final IllegalStateException e = new IllegalStateException("Internal error. Failed to load any of these classes: " + Arrays.toString(classNames));
        errors.forEach(e::addSuppressed);
        throw e;
    }

    private static <T> T newInstance(Class<T> clazz) {

        try {
            // getConstructor finds only a public no-argument constructor. Every failure, including
            // an exception thrown by the constructor itself, becomes an IllegalStateException
            // naming the class.
            return clazz.getConstructor().newInstance();
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException
                | IllegalAccessException e) {
            throw new IllegalStateException("Internal error. Failed to create new instance of class: " + clazz, e);
        }
    }

    /**
     * property is the full method name, e.g. setProperty(ds, "setPort", 5432) calls setPort(int).
     * Lookup uses the exact parameter type, so a setPort(long) or setPort(Integer) is not found;
     * Method.invoke unboxes the value.
     */
    private static <T, V> void setProperty(T object, String property, Class<V> valueClass, V value) {
        Class<?> clazz = object.getClass();
        try {
            Method method = clazz.getMethod(property, valueClass);

            method.invoke(object, value);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Internal error. Failed to locate setter method: " + property, e);
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw new IllegalStateException("Internal error. Failed to set property: " + property, e);
        }
    }
}
