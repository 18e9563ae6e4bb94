package com.calbenor.base.analytics.performance;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;

/**
 * Wraps one object for field reads. field() returns a new wrapper around the field's value, so
 * reads can be chained.
 */
public class ReflectHelper {
    private final Object target;
    private final boolean isClass;

    private ReflectHelper(Object object) {
        this.target = object;
        // isClass is only ever set false here, so getType always uses target.getClass().
        this.isClass = false;
    }

    public static ReflectHelper of(Object target) {
        return new ReflectHelper(target);
    }

    /**
     * Make a {@link AccessibleObject} accessible, if it is not already accessible.
     * <p>
     * This is a convenience method that can make contents accessible that were previously not
     * accessible, e.g. private, protected, or package-private fields and methods.
     *
     * @param accessible The accessible element. May be <code>null</code>.
     * @return The argument passed into this method, for convenience
     */
    public static <T extends AccessibleObject> T makeAccessible(T accessible) {
        // null is returned unchanged.
        if (accessible != null) {

            // A public member of a public class is returned unchanged.
            if (accessible instanceof Member) {
                Member member = (Member) accessible;

                // Only a public member of a public class is skipped. Anything else is made
                // accessible.
                if (Modifier.isPublic(member.getModifiers())
                        && Modifier.isPublic(member.getDeclaringClass().getModifiers())) {

                    return accessible;
                }
            }

            if (!accessible.isAccessible()) {
                accessible.setAccessible(true);
            }
        }

        return accessible;
    }

    /**
     * Unchecked cast. A wrong expected type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public <T> T get() {
        return (T) target;
    }

    public <T> T getFieldValue(String fieldName) throws ReflectException {
        return field(fieldName).get();
    }

    /**
     * A missing field or a failed read is rethrown as ReflectException, with the target's class
     * name as the message.
     */
    public ReflectHelper field(String name) throws ReflectException {
        try {
            Field field = findField(name);
            return ReflectHelper.of(field.get(target));
        }
        catch (Exception e) {
            throw new ReflectException(target.getClass().getName(), e);
        }
    }

    /**
     * Looks for public fields, including inherited ones, first. Otherwise it checks declared
     * fields from the runtime class up through each superclass, and the first match wins. If none
     * is found, the original NoSuchFieldException is wrapped.
     */
    private Field findField(String name) throws ReflectException {
        Class<?> type = getType();

        try {
            // Try getting a public field
            return type.getField(name);
        }

        // Try again, getting a non-public field
        catch (NoSuchFieldException e) {
            do {
                try {
                    return makeAccessible(type.getDeclaredField(name));
                } catch (NoSuchFieldException ignore) {
                }
                type = type.getSuperclass();
            }
            // Walk upwards through the type hierarchy
            while (type != null);

            throw new ReflectException(e);
        }
    }

    @Override
    public int hashCode() {
        // Equality, hash and text all delegate to the wrapped object.
        return target.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReflectHelper && target.equals(((ReflectHelper) o).get());
    }

    @Override
    public String toString() {
        return target.toString();
    }

    public Class<?> getType() {
        return isClass ? (Class<?>) target : target.getClass();
    }
}
