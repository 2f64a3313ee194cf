/*
 * Null-tolerant helpers for Object, int and long arrays: emptiness and length checks, joining,
 * appending, removal by index, linear search and unboxing. Methods that change contents build a
 * new array sized to the result and fill it with System.arraycopy, so callers must use the return
 * value. Copies are shallow, so elements of Object arrays are shared with the input. getLength
 * lets the add and remove methods treat a null array as length zero, and each contains method is
 * defined through the matching indexOf.
 */
package com.fr.stable;

import java.lang.reflect.Array;

/**
 * 数组的工具方法, 都对null安全. 增删元素时返回新的数组, 原数组不变.
 */
public class ArrayUtils {

    /**
     * Shared zero-length instances; an empty array has no slots to change, so they can be handed
     * out instead of allocating.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static final int[] EMPTY_INT_ARRAY = new int[0];

    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(long[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 数组的长度, null为0
     */
    public static int getLength(Object array) {
        // Uses reflection so it works for primitive and object arrays alike; a non-null argument
        // that is not an array makes Array.getLength throw IllegalArgumentException.
        return array == null ? 0 : Array.getLength(array);
    }

    public static Object[] clone(Object[] array) {
        // Shallow copy: the new array holds the same element references.
        return array == null ? null : array.clone();
    }

    /**
     * 连接两个数组, 结果的元素类型取第一个数组的, 第一个为null时取第二个的
     */
    public static Object[] addAll(Object[] array1, Object[] array2) {
        // When either side is null the result is a copy of the other one, and null when both are
        // null.
        if (array1 == null) {
            return clone(array2);
        } else if (array2 == null) {
            return clone(array1);
        }
        // The result's component type comes from array1, so array2's elements must fit it: joining
        // a String[] with an Integer[] that holds a value makes the second arraycopy throw
        // ArrayStoreException.
        Object[] joined = (Object[]) Array.newInstance(array1.getClass().getComponentType(), array1.length + array2.length);
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }

    public static long[] addAll(long[] array1, long[] array2) {
        if (array1 == null) {
            return array2 == null ? null : array2.clone();
        } else if (array2 == null) {
            return array1.clone();
        }
        long[] joined = new long[array1.length + array2.length];
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }

    public static int[] addAll(int[] array1, int[] array2) {
        if (array1 == null) {
            return array2 == null ? null : array2.clone();
        } else if (array2 == null) {
            return array1.clone();
        }
        int[] joined = new int[array1.length + array2.length];
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }

    /**
     * 在数组末尾加一个元素. 数组为null时, 元素类型取element的类型.
     */
    public static Object[] add(Object[] array, Object element) {
        // The component type is taken from the array, else from the element's runtime class, else
        // Object; e.g. add(null, "x") gives a String[] of length 1, while adding an Integer to an
        // existing String[] throws ArrayStoreException at the store below.
        Class type = array != null ? array.getClass().getComponentType() : (element != null ? element.getClass() : Object.class);
        int len = getLength(array);
        Object[] result = (Object[]) Array.newInstance(type, len + 1);
        if (array != null) {
            System.arraycopy(array, 0, result, 0, len);
        }
        result[len] = element;
        return result;
    }

    public static long[] add(long[] array, long element) {
        // A null array counts as length 0, so the result is a one-element array holding the
        // element.
        int len = getLength(array);
        long[] result = new long[len + 1];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, len);
        }
        result[len] = element;
        return result;
    }

    public static int[] add(int[] array, int element) {
        int len = getLength(array);
        int[] result = new int[len + 1];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, len);
        }
        result[len] = element;
        return result;
    }

    /**
     * 去掉index处的元素
     */
    public static long[] remove(long[] array, int index) {
        // A null array has length 0, so every index is out of range and throws.
        int len = getLength(array);
        if (index < 0 || index >= len) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Length: " + len);
        }
        long[] result = new long[len - 1];
        // Copies the part before index, then shifts the tail left by one; e.g. {5, 6, 7} with
        // index 1 copies {5}, then 7, giving {5, 7}.
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, len - index - 1);
        return result;
    }

    public static int indexOf(Object[] array, Object element) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            // A null element matches null entries; otherwise the test is element.equals, so the
            // first equal entry wins, not only an identical one.
            if (element == null ? array[i] == null : element.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(long[] array, long element) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i] == element) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(int[] array, int element) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i] == element) {
                return i;
            }
        }
        return -1;
    }

    public static boolean contains(Object[] array, Object element) {
        return indexOf(array, element) != -1;
    }

    public static boolean contains(long[] array, long element) {
        return indexOf(array, element) != -1;
    }

    public static boolean contains(int[] array, int element) {
        return indexOf(array, element) != -1;
    }

    /**
     * Returns null for a null array; a null entry makes intValue throw NullPointerException.
     */
    public static int[] toPrimitive(Integer[] array) {
        if (array == null) {
            return null;
        }
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i].intValue();
        }
        return result;
    }

    /**
     * Same rules as the Integer version: null array gives null, a null entry throws
     * NullPointerException.
     */
    public static long[] toPrimitive(Long[] array) {
        if (array == null) {
            return null;
        }
        long[] result = new long[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i].longValue();
        }
        return result;
    }
}
