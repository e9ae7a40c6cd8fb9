/* Stand-in for the platform's query filter (can't be had): "property operator value" conditions joined by and/or,
   evaluated on in-memory rows. Dotted paths go through referenced rows and entries; a path into an entry that the
   query does not bind to one row is true when any entry row matches. and/or change this filter and return it. */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String operator;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String operator, Object value) {
        this.property = property.trim();
        this.operator = operator.trim().toLowerCase().replaceAll("\\s+", " ");
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String operator, Object value) {
        return and(new QFilter(property, operator, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Every property path this filter reads. */
    public List<String> properties() {
        List<String> paths = new ArrayList<>();
        paths.add(property);
        for (Object[] nest : nests) {
            paths.addAll(((QFilter) nest[1]).properties());
        }
        return paths;
    }

    /**
     * True when row matches. bound maps an entry path ("entryentity") to the one entry row a flat query
     * currently stands on (a null row for an empty entry); unbound entries match when any of their rows does.
     * Joins are read left to right: a.and(b).or(c) is (a and b) or c.
     */
    public boolean test(DynamicObject row, Map<String, DynamicObject> bound) {
        boolean result = testSelf(row, bound);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(row, bound);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row, Map<String, DynamicObject> bound) {
        List<Object> found = resolve(row, property, bound);
        for (Object one : found) {
            if (matches(one)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object actual) {
        switch (operator) {
            case "=":
                Integer eq = value == null ? null : compare(actual, value);
                return value == null ? actual == null : eq != null && eq == 0;
            case "!=":
            case "<>":
                Integer c = compare(actual, value);
                return c != null && c != 0;
            case ">":
                return sign(actual) > 0;
            case ">=":
                return sign(actual) >= 0;
            case "<":
                return sign(actual) < 0 && actual != null;
            case "<=":
                return sign(actual) <= 0 && actual != null;
            case "in":
                return actual != null && in(actual);
            case "not in":
                return actual != null && !in(actual);
            case "like":
                return actual != null && Pattern.compile(likeRegex(String.valueOf(value)), Pattern.DOTALL)
                        .matcher(actual.toString()).matches();
            case "not like":
                return actual != null && !Pattern.compile(likeRegex(String.valueOf(value)), Pattern.DOTALL)
                        .matcher(actual.toString()).matches();
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new IllegalArgumentException("operator not supported: " + operator);
        }
    }

    /** compare(actual, value), or a value that fails every test when the two cannot be compared. */
    private int sign(Object actual) {
        Integer c = compare(actual, value);
        return c == null ? ("<".equals(operator) || "<=".equals(operator) ? 1 : -1) : c;
    }

    private boolean in(Object actual) {
        for (Object one : values(value)) {
            Integer c = compare(actual, one);
            if (c != null && c == 0) {
                return true;
            }
        }
        return false;
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }

    private static String likeRegex(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return regex.toString();
    }

    /** Values compared by kind: dates by instant, numbers (and booleans as 1/0) by value, else as text; null when either is null. */
    public static Integer compare(Object left, Object right) {
        left = DynamicObject.plain(left);
        right = DynamicObject.plain(right);
        if (left == null || right == null) {
            return null;
        }
        if (isDate(left) || isDate(right)) {
            try {
                return DynamicObject.toDate(left).compareTo(DynamicObject.toDate(right));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        BigDecimal l = number(left);
        BigDecimal r = number(right);
        if (l != null && r != null && (isNumber(left) || isNumber(right))) {
            return l.compareTo(r);
        }
        return left.toString().compareTo(right.toString());
    }

    private static boolean isDate(Object value) {
        return value instanceof Date || value instanceof java.time.LocalDate || value instanceof java.time.LocalDateTime;
    }

    private static boolean isNumber(Object value) {
        return value instanceof Number || value instanceof Boolean;
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            return "true".equalsIgnoreCase(text) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The values at a dotted path: one per row of each unbound entry on the way, [null] when nothing is there. */
    public static List<Object> resolve(DynamicObject row, String path, Map<String, DynamicObject> bound) {
        List<Object> out = new ArrayList<>();
        walk(row, path.split("\\."), 0, "", bound, out);
        return out;
    }

    private static void walk(Object current, String[] segments, int index, String prefix,
                             Map<String, DynamicObject> bound, List<Object> out) {
        if (index == segments.length) {
            out.add(current);
            return;
        }
        if (current instanceof DynamicObject) {
            String path = prefix.isEmpty() ? segments[index] : prefix + "." + segments[index];
            Object next = ((DynamicObject) current).values().get(segments[index]);
            if (next instanceof Collection) {
                if (bound != null && bound.containsKey(path)) {
                    walk(bound.get(path), segments, index + 1, path, bound, out);
                } else if (((Collection<?>) next).isEmpty()) {
                    out.add(null);
                } else {
                    for (Object entryRow : (Collection<?>) next) {
                        walk(entryRow, segments, index + 1, path, bound, out);
                    }
                }
            } else {
                walk(next, segments, index + 1, path, bound, out);
            }
        } else if (current != null && index == segments.length - 1 && "id".equals(segments[index])) {
            out.add(current); // a reference kept as its bare id
        } else {
            out.add(null);
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property).append(' ').append(operator).append(' ')
                .append(value != null && value.getClass().isArray() ? values(value) : value);
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }
}
