/*
 * Reflection helpers for the persistence layer. findField walks a class and its superclasses for a
 * non-static field, first by exact name and then ignoring case, and makes the field accessible.
 * getField turns a miss into a DAOException, and getFieldValue and setFieldValue build on it.
 * setFieldValue passes the value through convert first, so a column value fits the field's
 * declared type. convert unwraps a Clob to text, maps null to null, false, '\0' or a zero of the
 * primitive type, and otherwise coerces through toNumber, string parsing or copying. getId reads
 * an id from a Number, a DAOBean or a field named id.
 */
package com.fr.data.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * 持久化用的工具方法: 按名字读写对象的字段(含父类的私有字段), 并把列值转为字段的类型.
 */
public class DAOUtils {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private DAOUtils() {
    }

    /**
     * 不含包名的类名, 如 com.fr.A 为 "A", 内部类 com.fr.A$B 为 "B".
     */
    public static String getClassNameWithOutPath(Class cls) {
        String name = cls.getName();
        // The later of the last '.' and '$' marks where the simple name starts, and with neither
        // the index is -1 and the whole name is kept; for com.fr.A$B, '.' is at 6 and '$' at 8, so
        // the substring from 9 is "B".
        int index = Math.max(name.lastIndexOf('.'), name.lastIndexOf('$'));
        return name.substring(index + 1);
    }

    /**
     * 类或父类中名为fieldName的字段; 没有同名的再不分大小写找一次; 都没有时为null.
     */
    public static Field findField(Class cls, String fieldName) {
        // The first pass matches the exact name, nearest class first, so a subclass field hides a
        // superclass one; a static match is passed over and the search goes on upward, and
        // Object's own fields are not searched.
        for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                if (!Modifier.isStatic(f.getModifiers())) {
                    // setAccessible lets get and set reach private fields declared in the class or
                    // any superclass.
                    f.setAccessible(true);
                    return f;
                }
            } catch (NoSuchFieldException e) {
                // 在父类中继续找
            }
        }
        // The second pass runs only when no exact non-static match exists anywhere in the chain;
        // it takes the first declared field whose name matches ignoring case, e.g. "userName"
        // finds a field "username".
        for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            Field[] fs = c.getDeclaredFields();
            for (int i = 0; i < fs.length; i++) {
                if (fs[i].getName().equalsIgnoreCase(fieldName) && !Modifier.isStatic(fs[i].getModifiers())) {
                    fs[i].setAccessible(true);
                    return fs[i];
                }
            }
        }
        return null;
    }

    /**
     * Uses the same lookup as findField, but a missing field is an error rather than null, so
     * getFieldValue and setFieldValue fail with the field and class name in the message.
     */
    public static Field getField(Class cls, String fieldName) {
        Field f = findField(cls, fieldName);
        if (f == null) {
            throw new DAOException("No field " + fieldName + " in " + cls.getName());
        }
        return f;
    }

    public static Object getFieldValue(Object obj, String fieldName) {
        try {
            // obj must not be null; the field is looked up on its runtime class, so fields of
            // subclasses are reachable.
            return getField(obj.getClass(), fieldName).get(obj);
        } catch (IllegalAccessException e) {
            throw new DAOException(e);
        }
    }

    public static void setFieldValue(Object obj, String fieldName, Object value) {
        Field f = getField(obj.getClass(), fieldName);
        try {
            // The value is coerced to the field's declared type before set, so a BigDecimal column
            // fits an int field and a null fits a primitive field as zero.
            f.set(obj, convert(value, f.getType()));
        } catch (IllegalAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * 对象的id, 对象本身是数字时就是该数字.
     */
    public static long getId(Object obj) {
        // A Number stands for the id itself, so callers may pass either an object or its id.
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        if (obj instanceof DAOBean) {
            return ((DAOBean) obj).getId();
        }
        // Other objects fall back to a field named id, found ignoring case if needed; a null id
        // yields -1.
        Object value = getFieldValue(obj, "id");
        return value == null ? -1 : ((Number) value).longValue();
    }

    /**
     * 把数据库读出的值转为type类型; 基本类型的null转为0或false.
     */
    public static Object convert(Object value, Class type) {
        // A Clob is read whole into a String before any conversion, so a text column can fill a
        // String field; getSubString counts from position 1, and the length is cast to int.
        if (value instanceof Clob) {
            try {
                Clob clob = (Clob) value;
                value = clob.getSubString(1, (int) clob.length());
            } catch (SQLException e) {
                throw new DAOException(e);
            }
        }
        // null stays null for object types. Among primitives, boolean gets false and char gets
        // '\0', and every other primitive starts from Integer 0, which the branches below turn
        // into the target type, e.g. long gives Long 0.
        if (value == null) {
            if (!type.isPrimitive()) {
                return null;
            }
            if (type == boolean.class) {
                return Boolean.FALSE;
            }
            if (type == char.class) {
                return new Character('\0');
            }
            value = new Integer(0);
        }
        // A value already of the target type is returned as it is. The exception is a subclass of
        // java.util.Date such as java.sql.Timestamp meant for a Date field, which is copied below
        // instead. isInstance is false for primitive types, so those go through the branches.
        if (type.isInstance(value) && !(type == java.util.Date.class && value.getClass() != java.util.Date.class)) {
            return value;
        }
        // Numeric targets go through toNumber, so strings and booleans convert too; narrowing
        // follows the Number methods, e.g. a BigDecimal 3.9 for an int field gives 3.
        if (type == long.class || type == Long.class) {
            return new Long(toNumber(value).longValue());
        } else if (type == int.class || type == Integer.class) {
            return new Integer(toNumber(value).intValue());
        } else if (type == double.class || type == Double.class) {
            return new Double(toNumber(value).doubleValue());
        } else if (type == float.class || type == Float.class) {
            return new Float(toNumber(value).floatValue());
        } else if (type == short.class || type == Short.class) {
            return new Short(toNumber(value).shortValue());
        } else if (type == byte.class || type == Byte.class) {
            return new Byte(toNumber(value).byteValue());
        } else if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            // A number is true when its int value is not zero; 0.5 has int value 0 and so gives
            // false.
            if (value instanceof Number) {
                return Boolean.valueOf(((Number) value).intValue() != 0);
            }
            // After trimming, text is true only for "true" or "y" in any case, or exactly "1";
            // anything else, including "yes", is false.
            String s = value.toString().trim();
            return Boolean.valueOf("true".equalsIgnoreCase(s) || "1".equals(s) || "y".equalsIgnoreCase(s));
        } else if (type == char.class || type == Character.class) {
            // Only the first character is kept, and an empty string gives '\0'.
            String s = value.toString();
            return new Character(s.length() == 0 ? '\0' : s.charAt(0));
        } else if (type == String.class) {
            return value.toString();
        } else if (type == java.util.Date.class && value instanceof java.util.Date) {
            return new java.util.Date(((java.util.Date) value).getTime());
        } else if (type == BigDecimal.class) {
            // The text form is parsed, so a value whose text is not a number throws
            // NumberFormatException.
            return new BigDecimal(value.toString());
        }
        // Any other type, or a non-Date value for a Date field, is returned unchanged and left for
        // the caller's own type check.
        return value;
    }

    /**
     * Booleans map to 1 or 0 and blank text to Integer 0. Other text is parsed as BigDecimal, so "
     * 12.5 " becomes 12.5, and text that is not a number throws NumberFormatException.
     */
    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return new Integer(((Boolean) value).booleanValue() ? 1 : 0);
        }
        String s = value.toString().trim();
        if (s.length() == 0) {
            return new Integer(0);
        }
        return new BigDecimal(s);
    }
}
