/*
 * Emptiness checks for collections and maps that accept null, plus a read-only list view.
 */
package kd.wtc.wtes.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 集合工具
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        // Null counts as empty, so isNotEmpty is true only for a collection that is non-null and
        // non-empty.
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * 只读视图, null 视为空列表
     */
    public static <T> List<T> unmodifiableList(List<T> list) {
        // The result is a view, so later changes to the given list show through it.
        return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
    }
}
