/* Stand-in for the platform's database (can't be had): one in-memory table of rows per entity number, filled on
   first use from the JSON file named by the system property wtes.data ({"entity": [{row}, ...], ...}; a nested
   object is a referenced row, an array an entry, "yyyy-MM-dd[ HH:mm:ss]" texts are dates). Saves insert or
   replace the fields they carry by id (a new id when it is 0), deletes remove, loads and queries hand out copies. */
package kd.bos.servicehelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.id.IDService;
import kd.bos.orm.query.QFilter;

public final class DataStore {
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static boolean loaded;

    private DataStore() {
    }

    /** Forgets every row, so the next use reads the wtes.data file again. */
    public static synchronized void clear() {
        TYPES.clear();
        TABLES.clear();
        loaded = false;
    }

    public static synchronized MainEntityType type(String entity) {
        load();
        return TYPES.computeIfAbsent(entity, MainEntityType::new);
    }

    /** Full copies of the rows matching all filters. */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (test(row, filters, null)) {
                out.add(row.copy());
            }
        }
        return out;
    }

    public static synchronized DynamicObject loadSingle(String entity, Object pk) {
        DynamicObject row = table(entity).get(key(pk));
        return row == null ? null : row.copy();
    }

    /**
     * Rows of the selected fields ("a.b", "a.b as c", "a.b c", constants like -1). Flat rows hold one value per
     * field under its alias or text, one row per entry row met by the fields; shaped rows keep the entity's shape
     * (id, referenced rows, entry rows) with the selected fields only.
     */
    public static synchronized DynamicObject[] query(String entity, String selectFields, QFilter[] filters,
                                                     String orderBy, int top, boolean flat) {
        List<String[]> selects = selects(selectFields);
        List<String> paths = new ArrayList<>();
        for (String[] select : selects) {
            if (select[0] != null) {
                paths.add(select[0]);
            }
        }
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            List<Map<String, DynamicObject>> matched = new ArrayList<>();
            for (Map<String, DynamicObject> bound : bindings(row, paths)) {
                if (test(row, filters, bound)) {
                    matched.add(bound);
                }
            }
            if (matched.isEmpty()) {
                continue;
            }
            if (flat) {
                for (Map<String, DynamicObject> bound : matched) {
                    DynamicObject target = new DynamicObject(type(entity));
                    for (String[] select : selects) {
                        target.set(select[1], select[0] == null ? select[2] == null ? null : constant(select[2])
                                : DynamicObject.copyValue(DynamicObject.plain(QFilter.resolve(row, select[0], bound).get(0))));
                    }
                    out.add(target);
                }
            } else {
                out.add(shape(row, selects, matched));
            }
        }
        order(out, orderBy);
        if (top > 0 && out.size() > top) {
            out = out.subList(0, top);
        }
        return out.toArray(new DynamicObject[0]);
    }

    /** Stores the rows; rows and entry rows without id get a new one, set on the given objects too. */
    public static synchronized void save(String entity, Collection<DynamicObject> rows) {
        Map<Object, DynamicObject> table = table(entity);
        for (DynamicObject row : rows) {
            giveIds(row);
            Object key = key(row.getPkValue());
            DynamicObject stored = table.get(key);
            DynamicObject merged = stored == null ? new DynamicObject(type(entity)) : stored;
            row.values().forEach((name, value) -> merged.set(name, DynamicObject.copyValue(value)));
            table.put(key, merged);
        }
    }

    /** Removes the rows with these ids (an element may also be the row itself). */
    public static synchronized void delete(String entity, Object[] pks) {
        Map<Object, DynamicObject> table = table(entity);
        for (Object pk : pks) {
            table.remove(key(pk instanceof DynamicObject ? ((DynamicObject) pk).getPkValue() : pk));
        }
    }

    public static synchronized void deleteByFilter(String entity, QFilter[] filters) {
        table(entity).values().removeIf(row -> test(row, filters, null));
    }

    private static boolean test(DynamicObject row, QFilter[] filters, Map<String, DynamicObject> bound) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row, bound)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Map<Object, DynamicObject> table(String entity) {
        load();
        return TABLES.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }

    private static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        String text = pk == null ? "" : pk.toString().trim();
        return NUMBER.matcher(text).matches() && text.indexOf('.') < 0 ? (Object) Long.valueOf(text) : text;
    }

    private static void giveIds(DynamicObject row) {
        Object pk = row.getPkValue();
        if ("".equals(pk) || (pk instanceof Number && ((Number) pk).longValue() == 0L)) {
            row.set("id", IDService.get().genLongId());
        }
        for (Object value : row.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entryRow : (DynamicObjectCollection) value) {
                    giveIds(entryRow);
                }
            }
        }
    }

    // ---- select lists, entry binding, shaping, ordering

    /** Each select item as {path or null, output name, constant text or null}. */
    private static List<String[]> selects(String selectFields) {
        List<String[]> out = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String[] words = item.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String alias = words.length >= 3 && "as".equalsIgnoreCase(words[1]) ? words[2]
                    : words.length == 2 ? words[1] : words[0];
            boolean constant = NUMBER.matcher(words[0]).matches() || words[0].startsWith("'");
            out.add(new String[] {constant ? null : words[0], alias, constant ? words[0] : null});
        }
        return out;
    }

    private static Object constant(String text) {
        if (text.startsWith("'")) {
            return text.substring(1, text.length() - 1);
        }
        return text.indexOf('.') < 0 ? (Object) Long.valueOf(text) : new BigDecimal(text);
    }

    /** Every way of standing on one row of each entry the paths go through (a null row for an empty entry). */
    private static List<Map<String, DynamicObject>> bindings(DynamicObject row, List<String> paths) {
        Set<String> entryPaths = new LinkedHashSet<>();
        for (String path : paths) {
            entryPaths(row, path.split("\\."), 0, "", entryPaths);
        }
        List<String> sorted = new ArrayList<>(entryPaths);
        sorted.sort(Comparator.comparingInt(String::length));
        List<Map<String, DynamicObject>> combos = new ArrayList<>();
        combos.add(new HashMap<>());
        for (String entryPath : sorted) {
            String parent = null;
            for (String other : sorted) {
                if (entryPath.startsWith(other + ".") && (parent == null || other.length() > parent.length())) {
                    parent = other;
                }
            }
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> combo : combos) {
                DynamicObject base = parent == null ? row : combo.get(parent);
                Object rows = base == null ? null
                        : base.get(parent == null ? entryPath : entryPath.substring(parent.length() + 1));
                if (!(rows instanceof Collection) || ((Collection<?>) rows).isEmpty()) {
                    Map<String, DynamicObject> copy = new HashMap<>(combo);
                    copy.put(entryPath, null);
                    next.add(copy);
                } else {
                    for (Object entryRow : (Collection<?>) rows) {
                        Map<String, DynamicObject> copy = new HashMap<>(combo);
                        copy.put(entryPath, (DynamicObject) entryRow);
                        next.add(copy);
                    }
                }
            }
            combos = next;
        }
        return combos;
    }

    private static void entryPaths(Object current, String[] segments, int index, String prefix, Set<String> out) {
        if (!(current instanceof DynamicObject) || index >= segments.length) {
            return;
        }
        String path = prefix.isEmpty() ? segments[index] : prefix + "." + segments[index];
        Object next = ((DynamicObject) current).values().get(segments[index]);
        if (next instanceof Collection) {
            out.add(path);
            for (Object entryRow : (Collection<?>) next) {
                entryPaths(entryRow, segments, index + 1, path, out);
            }
        } else {
            entryPaths(next, segments, index + 1, path, out);
        }
    }

    private static DynamicObject shape(DynamicObject row, List<String[]> selects, List<Map<String, DynamicObject>> matched) {
        DynamicObject target = new DynamicObject(row.getDataEntityType());
        target.set("id", row.getPkValue());
        Map<DynamicObject, DynamicObject> entryTargets = new IdentityHashMap<>();
        for (Map<String, DynamicObject> bound : matched) {
            for (String[] select : selects) {
                if (select[0] == null) {
                    target.set(select[1], select[2] == null ? null : constant(select[2]));
                } else if (!select[0].equals(select[1])) {
                    target.set(select[1], DynamicObject.copyValue(QFilter.resolve(row, select[0], bound).get(0)));
                } else {
                    place(row, target, select[0].split("\\."), 0, "", bound, entryTargets);
                }
            }
        }
        return target;
    }

    private static void place(DynamicObject source, DynamicObject target, String[] segments, int index, String prefix,
                              Map<String, DynamicObject> bound, Map<DynamicObject, DynamicObject> entryTargets) {
        String name = segments[index];
        String path = prefix.isEmpty() ? name : prefix + "." + name;
        Object value = source.values().get(name);
        if (index == segments.length - 1) {
            if (!target.values().containsKey(name) || !(value instanceof Collection)) {
                target.set(name, DynamicObject.copyValue(value));
            }
        } else if (value instanceof DynamicObject) {
            Object existing = target.values().get(name);
            DynamicObject ref = existing instanceof DynamicObject ? (DynamicObject) existing : null;
            if (ref == null) {
                ref = new DynamicObject(((DynamicObject) value).getDataEntityType());
                ref.set("id", ((DynamicObject) value).getPkValue());
                target.set(name, ref);
            }
            place((DynamicObject) value, ref, segments, index + 1, path, bound, entryTargets);
        } else if (value instanceof Collection) {
            DynamicObjectCollection targetRows = target.getDynamicObjectCollection(name);
            DynamicObject entryRow = bound.get(path);
            if (entryRow != null) {
                DynamicObject entryTarget = entryTargets.get(entryRow);
                if (entryTarget == null) {
                    entryTarget = new DynamicObject(entryRow.getDataEntityType());
                    entryTarget.set("id", entryRow.getPkValue());
                    entryTargets.put(entryRow, entryTarget);
                    targetRows.add(entryTarget);
                }
                place(entryRow, entryTarget, segments, index + 1, path, bound, entryTargets);
            }
        } else if (value != null && index == segments.length - 2 && "id".equals(segments[index + 1])) {
            target.set(name, value); // a reference kept as its bare id
        }
    }

    /** "f1 desc, f2 asc" on the output rows; rows tied on a descending first key come newest first. */
    private static void order(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> comparator = null;
        boolean firstDesc = false;
        for (String item : orderBy.split(",")) {
            String[] words = item.trim().split("\\s+");
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            if (comparator == null) {
                firstDesc = desc;
            }
            String field = words[0];
            Comparator<DynamicObject> one = (a, b) -> {
                Object left = a.get(field);
                Object right = b.get(field);
                if (left == null || right == null) {
                    return left == null ? (right == null ? 0 : -1) : 1;
                }
                Integer c = QFilter.compare(left, right);
                return c == null ? 0 : c;
            };
            one = desc ? one.reversed() : one;
            comparator = comparator == null ? one : comparator.thenComparing(one);
        }
        if (firstDesc) {
            Collections.reverse(rows);
        }
        rows.sort(comparator);
    }

    // ---- the data file

    private static void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        String file = System.getProperty("wtes.data");
        if (file == null || file.trim().isEmpty()) {
            return;
        }
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + file, e);
        }
        JSONObject data = JSON.parseObject(text);
        for (Map.Entry<String, Object> entity : data.entrySet()) {
            MainEntityType type = TYPES.computeIfAbsent(entity.getKey(), MainEntityType::new);
            Map<Object, DynamicObject> table = TABLES.computeIfAbsent(entity.getKey(), name -> new LinkedHashMap<>());
            for (Object json : (JSONArray) entity.getValue()) {
                DynamicObject row = row((JSONObject) json, type);
                giveIds(row);
                table.put(key(row.getPkValue()), row);
            }
        }
    }

    private static DynamicObject row(JSONObject json, EntityType type) {
        DynamicObject row = new DynamicObject(type);
        for (Map.Entry<String, Object> field : json.entrySet()) {
            row.set(field.getKey(), value(field.getKey(), field.getValue(), type));
        }
        return row;
    }

    private static Object value(String name, Object json, EntityType type) {
        if (json instanceof JSONObject) {
            return row((JSONObject) json, new EntityType(name));
        }
        if (json instanceof JSONArray) {
            EntityType entryType = type.entryType(name);
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object one : (JSONArray) json) {
                rows.add(row((JSONObject) one, entryType));
            }
            return rows;
        }
        if (json instanceof Integer || json instanceof Short || json instanceof Byte) {
            return ((Number) json).longValue();
        }
        if (json instanceof java.math.BigInteger) {
            return ((java.math.BigInteger) json).longValue();
        }
        if (json instanceof String && DATE.matcher((String) json).matches()) {
            return DynamicObject.toDate(json);
        }
        return json;
    }
}
