/*
 * STAND-IN server part, not the real server (see README.md): %Library.ArrayOfDataTypes,
 * %Library.ArrayOfObjects and %Library.RelationshipObject, values under keys kept in sorted order
 * (numbers first, by value, then text). An array of objects holds objects and finds them by an OID
 * list or by the object; a relationship is one with integer keys that Insert and Relate add to.
 */
package com.cyvodex.jdbc;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.UnaryOperator;

final class ServerArray extends ServerObject {
    static final String DATA_TYPES = "%Library.ArrayOfDataTypes", OBJECTS = "%Library.ArrayOfObjects",
            RELATIONSHIP = "%Library.RelationshipObject";
    private static final String CANONICAL_NUMBER = "-?(0|[1-9]\\d*)(\\.\\d*[1-9])?";
    private static final Comparator<String> KEY_ORDER = (x, y) -> {
        boolean xNumber = x.matches(CANONICAL_NUMBER), yNumber = y.matches(CANONICAL_NUMBER);
        if (xNumber && yNumber) return new BigDecimal(x).compareTo(new BigDecimal(y));
        return xNumber != yNumber ? (xNumber ? -1 : 1) : x.compareTo(y);
    };

    private final TreeMap<String, Object> items = new TreeMap<>(KEY_ORDER);
    private final boolean objects;

    ServerArray(String className, IRISConnection conn) {
        super(className, conn);
        objects = !className.equals(DATA_TYPES);
        if (objects) props.put("ElementType", "%RegisteredObject");
    }

    @Override
    Object call(String method, Object[] a) {
        boolean relationship = className.equals(RELATIONSHIP);
        switch (method) {
            case "Count":
                return (long) items.size();
            case "GetAt":
                return items.get(key(Server.arg(a, 0)));
            case "SetAt":
                if (Server.arg(a, 1) == null) throw new Failure(Status.BAD_ARGUMENT, "SetAt needs a key");
                items.put(key(a[1]), Server.element(a[0], objects));
                modified = true;
                return Status.OK;
            case "RemoveAt":
                modified = true;
                return items.remove(key(Server.arg(a, 0)));
            case "IsDefined":
                return items.containsKey(key(Server.arg(a, 0))) ? 1L : 0L;
            case "Next":
            case "Previous": {
                String k = step(key(Server.arg(a, 0)), method.equals("Next"));
                return k == null ? "" : k;
            }
            case "GetNext":
            case "GetPrevious": {
                String k = step(key(Server.deref(Server.arg(a, 0))), method.equals("GetNext"));
                Server.setRef(Server.arg(a, 0), k == null ? "" : k);
                return k == null ? null : items.get(k);
            }
            case "FindObject":
                if (!relationship) break;
                // Otherwise it finds, as Find does.
            case "Find":
                for (Map.Entry<String, Object> e : (key(Server.arg(a, 1)) == null ? items
                        : items.tailMap(key(a[1]), false)).entrySet()) {
                    if (Server.matches(e.getValue(), a[0])) return e.getKey();
                }
                return null;
            case "Clear":
                items.clear();
                modified = true;
                return Status.OK;
            case "Relate":
                if (relationship && items.containsValue(Server.element(Server.arg(a, 0), true))) return Status.OK;
                // Otherwise it inserts, as Insert does.
            case "Insert":
                if (!relationship) break;
                String next = String.valueOf(items.keySet().stream().filter(k -> k.matches("\\d+"))
                        .mapToLong(Long::parseLong).max().orElse(0) + 1);
                items.put(next, Server.element(Server.arg(a, 0), true));
                modified = true;
                return Status.OK;
            case "UnRelate":
                if (!relationship) break;
                modified = items.values().remove(Server.arg(a, 0)) || modified;
                return Status.OK;
            default:
        }
        return super.call(method, a);
    }

    /** A key as the array keeps it: its text, null when absent or "". */
    private static String key(Object v) {
        String k = Server.toStr(v);
        return k == null || k.isEmpty() ? null : k;
    }

    /** The key after (or before) k: the first (or last) when k is null; null past the end. */
    private String step(String k, boolean forward) {
        if (items.isEmpty()) return null;
        if (k == null) return forward ? items.firstKey() : items.lastKey();
        return forward ? items.higherKey(k) : items.lowerKey(k);
    }

    @Override
    void copyState(ServerObject copy, UnaryOperator<Object> values) {
        super.copyState(copy, values);
        items.forEach((k, v) -> ((ServerArray) copy).items.put(k, values.apply(v)));
    }
}
