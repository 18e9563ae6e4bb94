/*
 * Static helpers for lists, collections, arrays, character sequences and maps that treat null as
 * empty or zero-length, plus small equality and division helpers. The search, remove and add
 * helpers take caller-supplied matching rules through the nested Predicate and BiPredicate types.
 * findFirstEqual wraps equals in a Predicate and hands it to findFirst. moveElement,
 * removeMatching and addIfAbsent change the passed list in place and do not copy it.
 */
package com.calbenor.base.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 提供对集合(数组、List等)相关的一些操作方法。
 */
public class CollectionUtils {

    /**
     * 查找链表中的第一个出现对象。
     *
     * @param predicate 过滤条件
     * @param list 链表
     */
    public static <E> E findFirst(Predicate<E> predicate, List<E> list) {
        // The first element that passes the test is returned, so list order decides which of
        // several matches wins. A null list, an empty list and no match all give null.
        if (!isEmpty(list)) {
            for (E element : list) {
                if (predicate.test(element)) {
                    return element;
                }
            }
        }

        return null;
    }

    /**
     * 查找中第一个等于{@code key}参数的对象。
     *
     * @param key  判断等于的对象
     * @param list 链表
     */
    public static <E> E findFirstEqual(E key, List<E> list) {
        // Predicate is an abstract class, not an interface, so callers need an anonymous subclass
        // here instead of a lambda.
        return findFirst(new Predicate<E>() {
            @Override
            public boolean test(E item) {
                // The list element's equals decides the match, with key passed as the argument.
                return item.equals(key);
            }
        }, list);
    }

    /**
     * 判断集合是否为空
     */
    public static boolean isEmpty(Collection<?> coll) {
        // Null counts as empty, so callers need no separate null check.
        return (coll == null || coll.isEmpty());
    }

    /**
     * 判断数组(对象)是否为空
     *
     * @param array 数组对象
     */
    public static <T> boolean isEmpty(T[] array) {
        return (array == null || array.length == 0);
    }

    /**
     * 判断数组(基本类型)是否为空
     *
     * @param array 数组对象
     */
    public static boolean isEmpty(byte[] array) {
        return (array == null || array.length == 0);
    }

    /**
     * 判断数组(基本类型)是否为空
     *
     * @param array 数组对象
     */
    public static boolean isEmpty(long[] array) {
        return (array == null || array.length == 0);
    }

    /**
     * 判断字符序列是否为空
     */
    public static boolean isEmpty(CharSequence charSequence) {
        return (charSequence == null || charSequence.length() == 0);
    }

    /**
     * 判断Map是否为空。
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return (map == null || map.isEmpty());
    }

    /**
     * 返回集合的长度。
     */
    public static int size(Collection<?> coll) {
        // Gives the same result as safeSize: a null collection has size 0.
        return coll == null ? 0 : coll.size();
    }

    /**
     * 计算数组的长度
     *
     * @param array 以Object为基类的数组对象
     */
    public static <T> int length(T[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * 计算字符串的长度
     *
     * @param s 输入字符串
     */
    public static int length(CharSequence s) {
        return s == null ? 0 : s.length();
    }

    /**
     * 返回安全的集合长度
     */
    public static int safeSize(Collection<?> coll) {
        return coll == null ? 0 : coll.size();
    }

    /**
     * 在链表中移动指定位置的对象。
     *
     * @param list     列表
     * @param fromIdex 移动对象当前的位置
     * @param toIndex  移动对象的目标位置
     */
    public static <T> void moveElement(List<T> list, int fromIdex, int toIndex) {
        // The element at fromIdex is saved. Each element between the two positions then shifts one
        // step toward fromIdex, and the saved element lands at toIndex. Example: for [a,b,c,d]
        // moving 0 to 2, positions 0 and 1 take b and c, giving [b,c,c,d]; then set(2,a) gives
        // [b,c,a,d]. When the two indices are equal, the loop is skipped and the element is
        // written back unchanged.
        T temp = list.get(fromIdex);
        int direction = fromIdex < toIndex ? 1 : -1;
        for (int i = fromIdex; i != toIndex; i += direction) {
            list.set(i, list.get(i + direction));
        }
        list.set(toIndex, temp);
    }

    /**
     * 移除第一个匹配的对象。
     *
     * @param predicate 匹配条件
     * @param coll      集合
     */
    public static <E> List<E> removeMatching(BiPredicate<E> predicate, List<E> coll, E key) {
        // A null list gives count 0, so no element is tested and null is returned as given.
        int count = CollectionUtils.safeSize(coll);

        int i = 0;
        while (i < count) {
            // The stored element is passed first and key second. Scanning stops at the first
            // match, so later matching elements stay in the list.
            if (predicate.test(coll.get(i), key)) {
                break;
            } else {
                i++;
            }
        }
        if (i < count) {
            // i is an int, so this calls the remove-by-position overload, not remove-by-equals.
            coll.remove(i);
        }
        return coll;
    }

    /**
     * Appends item unless an element already matches it; a null list becomes a new one.
     */
    public static <E> List<E> addIfAbsent(BiPredicate<E> predicate, List<E> coll, E item) {
        // A null list is replaced by a new ArrayList, so callers must keep the returned list
        // rather than the argument.
        if (coll == null) {
            coll = new java.util.ArrayList<>();
        }
        // This is a linear scan. The existing element goes first and the candidate second,
        // matching the argument order used in removeMatching.
        for (E element : coll) {
            if (predicate.test(element, item)) {
                return coll;
            }
        }
        coll.add(item);
        return coll;
    }

    /**
     * 判断两个对象是否相等，并且允许对象为{@code null}。
     */
    public static boolean equalsNullSafe(Object object, Object object2) {
        // Two nulls are equal, and a null first argument with a non-null second is unequal.
        // Otherwise the first object's equals decides, including when the second argument is null.
        if (object == null && object2 == null) {
            return true;
        } else if (object == null) {
            return false;
        } else {
            return object.equals(object2);
        }
    }

    /**
     * 判断两个浮点数是否相等。
     */
    public static boolean approxEquals(float left, float right) {
        // The tolerance is a fixed absolute one, and the difference must be strictly below 1e-6.
        return Math.abs(left - right) < 1e-6f;
    }

    /**
     * 向上取整的除法，除数为0时返回0。
     */
    public static int divideCeil(long dividend, long divisor) {
        // The division is done in doubles and rounded toward positive infinity: 7/2 = 3.5 gives 4,
        // 6/2 gives 3, and -7/2 = -3.5 gives -3. A zero divisor returns 0 instead of throwing.
        return divisor == 0 ? 0 : (int) Math.ceil((double) dividend / (double) divisor);
    }

    /**
     * 判断接口。
     */
    public static abstract class Predicate<A> {

        /**
         * 判断对象是否符合规则。
         *
         * @param a 对象
         */
        public abstract boolean test(A a);
    }

    /**
     * 对比两个对象的值是否相等的接口
     */
    public interface BiPredicate<A> {

        /**
         * 判断两个对象是否相等。
         *
         * @param a 对象一
         * @param b 对象二
         */
        boolean test(A a, A b);
    }
}
