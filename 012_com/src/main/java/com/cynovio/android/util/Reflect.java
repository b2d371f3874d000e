package com.cynovio.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection helpers. Methods that are not public (e.g. package-private static factories) are made
 * accessible.
 */
public final class Reflect {

    private Reflect() {
    }

    /**
     * Finds a method of the named class.
     *
     * @throws ClassNotFoundException if the class is not on the class path
     * @throws NoSuchMethodException  if the class has no such method
     */
    @NonNull
    public static Method getMethod(@NonNull String className, @NonNull String methodName,
                                   @Nullable Class<?>[] parameterTypes)
            throws ClassNotFoundException, NoSuchMethodException {
        return getMethod(Class.forName(className), methodName, parameterTypes);
    }

    /**
     * Finds a public method (also inherited) or, failing that, a method declared by the class or
     * one of its superclasses.
     *
     * @throws NoSuchMethodException if there is no such method
     */
    @NonNull
    public static Method getMethod(@NonNull Class<?> cls, @NonNull String methodName,
                                   @Nullable Class<?>[] parameterTypes) throws NoSuchMethodException {
        Class<?>[] types = parameterTypes != null ? parameterTypes : new Class<?>[0];
        try {
            return cls.getMethod(methodName, types);
        } catch (NoSuchMethodException e) {
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                try {
                    Method method = c.getDeclaredMethod(methodName, types);
                    method.setAccessible(true);
                    return method;
                } catch (NoSuchMethodException ignored) {
                    // Try the superclass.
                }
            }
            throw e;
        }
    }

    /**
     * Calls a method without arguments.
     *
     * @param cls        class that has the method
     * @param instance   receiver, or null for a static method
     * @param methodName method name
     * @return the method's result
     */
    @Nullable
    public static Object invoke(@NonNull Class<?> cls, @Nullable Object instance, @NonNull String methodName)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invoke(instance, getMethod(cls, methodName, null), null);
    }

    /**
     * Calls the method on the instance (null for a static method).
     */
    @Nullable
    public static Object invoke(@Nullable Object instance, @NonNull Method method, @Nullable Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        if (!Modifier.isPublic(method.getModifiers())
                || !Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
            method.setAccessible(true);
        }
        return method.invoke(instance, args != null ? args : new Object[0]);
    }

    /**
     * Calls a static method.
     */
    @Nullable
    public static Object invokeStatic(@NonNull Method method, @Nullable Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        return invoke(null, method, args);
    }
}
