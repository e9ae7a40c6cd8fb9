/*
 * Read-only set of labels that keeps the order the labels were given in and answers membership
 * through the labels' equals.
 */
package kd.wtc.wtes.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 不可变的标签集合
 */
public final class LabelSet implements Iterable<ILabel> {
    /**
     * One shared empty instance, returned by empty().
     */
    private static final LabelSet EMPTY = new LabelSet(Collections.emptySet());

    private final Set<ILabel> labels;

    private LabelSet(Set<ILabel> labels) {
        this.labels = labels;
    }

    public static LabelSet empty() {
        return EMPTY;
    }

    public static LabelSet singleton(ILabel label) {
        return new LabelSet(Collections.singleton(label));
    }

    public static LabelSet of(Collection<? extends ILabel> labels) {
        // Copying into a LinkedHashSet detaches the set from the caller's collection, drops
        // duplicates by equals and keeps first-seen order, so a, b, a becomes a, b.
        return new LabelSet(Collections.unmodifiableSet(new LinkedHashSet<>(labels)));
    }

    public boolean contains(Object label) {
        return labels.contains(label);
    }

    public boolean isEmpty() {
        return labels.isEmpty();
    }

    public int size() {
        return labels.size();
    }

    @Override
    public Iterator<ILabel> iterator() {
        // Every backing set is unmodifiable, so remove through this iterator throws
        // UnsupportedOperationException.
        return labels.iterator();
    }

    @Override
    public String toString() {
        return labels.toString();
    }
}
