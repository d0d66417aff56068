/*
 * STAND-IN server, not the real server (see README.md and ../shared/SERVER.md): one namespace of
 * the object database, kept in memory while the JVM runs. It knows the library classes and treats
 * any class name not starting with % as a persistent application class. It also converts values
 * between the driver's calls and its objects.
 */
package com.cyvodex.jdbc;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Server {
    static final String REGISTERED = "%Library.RegisteredObject";

    private static final Map<String, Server> NAMESPACES = new HashMap<>();
    /** Each library class with its superclass. */
    private static final Map<String, String> SUPERCLASS = new HashMap<>();
    private static final Pattern NUMBER = Pattern.compile("[+-]?\\d+(\\.\\d+)?");

    static {
        SUPERCLASS.put(REGISTERED, null);
    }

    /** The JDBC URL of the namespace's H2 database, which answers its SQL. */
    final String sqlUrl;

    private Server(String namespace) {
        sqlUrl = "jdbc:h2:mem:" + namespace + ";DB_CLOSE_DELAY=-1";
    }

    static synchronized Server forNamespace(String namespace) {
        return NAMESPACES.computeIfAbsent(namespace, Server::new);
    }

    /** Expands a short library class name: %RegisteredObject is %Library.RegisteredObject. */
    static String fullName(String name) {
        return name.startsWith("%") && name.indexOf('.') < 0 ? "%Library." + name.substring(1) : name;
    }

    static boolean isObjectClass(String className) {
        return !className.startsWith("%") || SUPERCLASS.containsKey(className);
    }

    static boolean isA(String className, String ancestor) {
        for (String c = className; c != null; c = c.startsWith("%") ? SUPERCLASS.get(c) : "%Library.Persistent") {
            if (c.equals(ancestor)) return true;
        }
        return false;
    }

    /** A new object of a class, as %New makes it; conn is null for a saved copy. */
    static ServerObject create(String className, IRISConnection conn) {
        if (!isObjectClass(className)) throw new Failure(Status.NO_CLASS, "class does not exist: " + className);
        return new ServerObject(className, conn);
    }

    Object classMethod(IRISConnection conn, String className, String method, Object[] a) {
        if (className.equals("%SYSTEM.Status")) {
            Status status = Status.parse(arg(a, 0));
            if (method.equals("GetErrorCodes")) return (long) status.code;
            if (method.equals("GetErrorText")) return status.text();
        } else if (isObjectClass(className)) {
            if (method.equals("%New")) return create(className, conn);
            if (method.equals("%IsA")) return isA(className, fullName(toStr(arg(a, 0)))) ? 1L : 0L;
        } else {
            throw new Failure(Status.NO_CLASS, "class does not exist: " + className);
        }
        throw new Failure(Status.NO_METHOD, className + " has no class method " + method);
    }

    // Values between the driver and the server objects

    static Object arg(Object[] a, int i) {
        return i < a.length ? a[i] : null;
    }

    static Object[] in(Object[] args) {
        if (args == null) return new Object[0];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) values[i] = in(args[i]);
        return values;
    }

    /** A caller's value as the server keeps it: whole numbers Long, decimals Double, objects themselves. */
    static Object in(Object v) {
        if (v == null || v instanceof String || v instanceof Long || v instanceof Double || v instanceof byte[]
                || v instanceof IRISList || v instanceof IRISReference) return v;
        if (v instanceof IRISObject) return ((IRISObject) v).target();
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float || v instanceof BigDecimal) return ((Number) v).doubleValue();
        if (v instanceof Boolean) return (Boolean) v ? 1L : 0L;
        throw new Failure(Status.BAD_ARGUMENT, "unsupported argument of " + v.getClass().getName());
    }

    /** A server value as the caller gets it: objects as their proxies, statuses as bytes. */
    static Object out(Object v) {
        if (v instanceof ServerObject) return ((ServerObject) v).conn.proxy((ServerObject) v);
        if (v instanceof Status) return ((Status) v).bytes();
        return v;
    }

    /** The value an argument holds, reading through a reference. */
    static Object deref(Object v) {
        return v instanceof IRISReference ? in(((IRISReference) v).value) : v;
    }

    /** Writes a method's output into a reference argument; other arguments take none. */
    static void setRef(Object ref, Object value) {
        if (ref instanceof IRISReference) ((IRISReference) ref).value = out(value);
    }

    static void check(Object result) {
        if (result instanceof Status && ((Status) result).isError()) throw new Failure((Status) result);
    }

    static String toStr(Object v) {
        if (v == null || v instanceof String) return (String) v;
        if (v instanceof Double) {
            double d = (Double) v;
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : v.toString();
        }
        if (v instanceof byte[]) return new String((byte[]) v, StandardCharsets.ISO_8859_1);
        if (v instanceof Status) {
            check(v);
            return "1";
        }
        if (v instanceof ServerObject) return ((ServerObject) v).oref + "@" + ((ServerObject) v).className;
        return v.toString();
    }

    static Long toLong(Object v) {
        if (v == null || v instanceof Long) return (Long) v;
        if (v instanceof Double) return ((Double) v).longValue();
        if (v instanceof Status) return ((Status) v).isError() ? 0L : 1L;
        Matcher m = NUMBER.matcher(toStr(v).trim());
        return m.lookingAt() ? new BigDecimal(m.group()).longValue() : 0L;
    }

    static Boolean toBool(Object v) {
        return v == null ? null : toLong(v) != 0;
    }

    static boolean isTrue(Object v) {
        return v != null && toLong(v) != 0;
    }

    static byte[] toBytes(Object v) {
        if (v == null || v instanceof byte[]) return (byte[]) v;
        return toStr(v).getBytes(StandardCharsets.ISO_8859_1);
    }

    static IRISList toList(Object v) {
        if (v == null || v instanceof IRISList) return (IRISList) v;
        return new IRISList(toStr(v));
    }
}
