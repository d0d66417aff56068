/*
 * STAND-IN server, not the real server (see README.md): one namespace of
 * the object database, kept in memory while the JVM runs. It knows the library classes and treats
 * any class name not starting with % as a persistent application class. It also converts values
 * between the driver's calls and its objects.
 */
package com.cyvodex.jdbc;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Server {
    static final String REGISTERED = "%Library.RegisteredObject";

    private static final Map<String, Server> NAMESPACES = new HashMap<>();
    /** Each library class with its superclass. */
    private static final Map<String, String> SUPERCLASS = new HashMap<>();
    private static final Pattern NUMBER = Pattern.compile("[+-]?\\d+(\\.\\d+)?");
    /** Day 0 of the server's day numbers. */
    private static final LocalDate DAY_ZERO = LocalDate.of(1840, 12, 31);
    private static final DateTimeFormatter DISPLAY = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");

    static {
        SUPERCLASS.put(REGISTERED, null);
        SUPERCLASS.put(ServerPersistent.CLASS, REGISTERED);
        SUPERCLASS.put(ServerSerial.CLASS, REGISTERED);
        SUPERCLASS.put(ServerStream.CLASS, ServerSerial.CLASS);
        SUPERCLASS.put(ServerStream.BINARY, ServerStream.CLASS);
        SUPERCLASS.put(ServerStream.CHARACTER, ServerStream.CLASS);
        SUPERCLASS.put("%Library.GlobalBinaryStream", ServerStream.BINARY);
        SUPERCLASS.put("%Library.GlobalCharacterStream", ServerStream.CHARACTER);
        for (String c : new String[] {ServerList.DATA_TYPES, ServerList.OBJECTS, ServerArray.DATA_TYPES,
                ServerArray.OBJECTS, ServerArray.RELATIONSHIP}) {
            SUPERCLASS.put(c, REGISTERED);
        }
    }

    /** The JDBC URL of the namespace's H2 database, which answers its SQL. */
    final String sqlUrl;
    /** Saved persistent objects: class, then id, then the snapshot of the properties. */
    private final Map<String, Map<Long, Map<String, Object>>> extents = new HashMap<>();
    private final Map<String, Long> lastIds = new HashMap<>();
    /** Saved streams by id. */
    private final Map<String, ServerStream> streams = new HashMap<>();
    private long lastStreamId;

    /** A saved reference to a persistent object. */
    private record Saved(String className, long id) {
    }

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
        if (isA(className, ServerPersistent.CLASS)) return new ServerPersistent(className, conn);
        if (isA(className, ServerStream.CLASS)) return new ServerStream(className, conn);
        if (isA(className, ServerSerial.CLASS)) return new ServerSerial(className, conn);
        if (className.equals(ServerList.DATA_TYPES) || className.equals(ServerList.OBJECTS)) return new ServerList(className, conn);
        if (className.equals(REGISTERED)) return new ServerObject(className, conn);
        // What is left is an array class or the relationship.
        return new ServerArray(className, conn);
    }

    Object classMethod(IRISConnection conn, String className, String method, Object[] a) {
        if (className.equals("%SYSTEM.Status")) {
            Status status = Status.parse(arg(a, 0));
            if (method.equals("GetErrorCodes")) return (long) status.code;
            if (method.equals("GetErrorText")) return status.text();
        } else if (className.equals("%SYSTEM.OBJ")) {
            if (method.equals("SaveObjects")) {
                Set<ServerObject> saving = Collections.newSetFromMap(new IdentityHashMap<>());
                for (ServerObject o : conn.openObjects()) {
                    if (o instanceof ServerPersistent && o.modified) ((ServerPersistent) o).save(true, saving);
                }
                return Status.OK;
            }
        } else if (className.equals("%Library.FilemanDate") || className.equals("%Library.FilemanTimeStamp")) {
            return fileman(method, arg(a, 0));
        } else if (isObjectClass(className)) {
            if (method.equals("%New")) return create(className, conn);
            if (method.equals("%IsA")) return isA(className, fullName(toStr(arg(a, 0)))) ? 1L : 0L;
            if (isA(className, ServerPersistent.CLASS)) return ServerPersistent.classMethod(conn, className, method, a);
            if (isA(className, ServerStream.CLASS)) return ServerStream.classMethod(conn, className, method, a);
            if (isA(className, ServerSerial.CLASS)) return ServerSerial.classMethod(conn, className, method, a);
        } else {
            throw new Failure(Status.NO_CLASS, "class does not exist: " + className);
        }
        throw new Failure(Status.NO_METHOD, className + " has no class method " + method);
    }

    // Saved persistent objects

    long nextId(String className) {
        return lastIds.merge(className, 1L, Long::sum);
    }

    void store(String className, long id, Map<String, Object> snapshot) {
        extents.computeIfAbsent(className, c -> new HashMap<>()).put(id, snapshot);
    }

    Map<String, Object> saved(String className, long id) {
        return extents.getOrDefault(className, Map.of()).get(id);
    }

    boolean delete(String className, long id) {
        return extents.getOrDefault(className, new HashMap<>()).remove(id) != null;
    }

    /** The object open for that id on the connection, else a new one from the snapshot; null if none is saved. */
    ServerPersistent open(IRISConnection conn, String className, long id, Object concurrency) {
        ServerPersistent p = conn.opened(className, id);
        if (p != null) return p;
        Map<String, Object> snapshot = saved(className, id);
        if (snapshot == null) return null;
        p = new ServerPersistent(className, conn);
        p.id = id;
        p.concurrency = concurrency;
        conn.opened(p);
        p.load(snapshot);
        return p;
    }

    // Saved streams

    String nextStreamId() {
        return String.valueOf(++lastStreamId);
    }

    void saveStream(ServerStream saved) {
        streams.put(saved.streamId, saved);
    }

    ServerStream savedStream(String id) {
        return streams.get(id);
    }

    boolean deleteStream(String id) {
        return streams.remove(id) != null;
    }

    /**
     * A property value as a snapshot keeps it: a persistent object by its class and id (saved first
     * when it has no id, or when deep and modified), any other object as a copy.
     */
    Object freeze(Object v, boolean deep, Set<ServerObject> saving) {
        if (v instanceof ServerPersistent) {
            ServerPersistent p = (ServerPersistent) v;
            if (p.id == null || deep && p.modified) p.save(deep, saving);
            return new Saved(p.className, p.id);
        }
        if (v instanceof ServerObject) {
            ServerObject copy = create(((ServerObject) v).className, null);
            ((ServerObject) v).copyState(copy, x -> freeze(x, deep, saving));
            return copy;
        }
        return v;
    }

    /** A snapshot's value as an object of the connection has it. */
    Object thaw(Object v, IRISConnection conn) {
        if (v instanceof Saved) return open(conn, ((Saved) v).className(), ((Saved) v).id(), null);
        if (v instanceof ServerObject) {
            ServerObject copy = create(((ServerObject) v).className, conn);
            ((ServerObject) v).copyState(copy, x -> thaw(x, conn));
            return copy;
        }
        return v;
    }

    /** FileMan dates YYYMMDD (YYY = year - 1700) and timestamps YYYMMDD.HHMMSS. */
    private static Object fileman(String method, Object value) {
        switch (method) {
            case "DateToLogical": {
                LocalDate d = DAY_ZERO.plusDays(toLong(value));
                return (d.getYear() - 1700) * 10000L + d.getMonthValue() * 100 + d.getDayOfMonth();
            }
            case "LogicalToDate": {
                long f = toLong(value);
                return ChronoUnit.DAYS.between(DAY_ZERO, LocalDate.of((int) (f / 10000) + 1700, (int) (f / 100 % 100), (int) (f % 100)));
            }
            case "DisplayToLogical": {
                LocalDateTime t = LocalDateTime.parse(toStr(value), DISPLAY);
                return String.format("%d%02d%02d.%02d%02d%02d", t.getYear() - 1700, t.getMonthValue(), t.getDayOfMonth(),
                        t.getHour(), t.getMinute(), t.getSecond());
            }
            case "LogicalToDisplay": {
                String text = toStr(value);
                int dot = text.indexOf('.');
                long f = Long.parseLong(dot < 0 ? text : text.substring(0, dot));
                String time = ((dot < 0 ? "" : text.substring(dot + 1)) + "000000").substring(0, 6);
                return LocalDateTime.of((int) (f / 10000) + 1700, (int) (f / 100 % 100), (int) (f % 100),
                        Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2, 4)),
                        Integer.parseInt(time.substring(4))).format(DISPLAY);
            }
            default:
                throw new Failure(Status.NO_METHOD, "no FileMan class method " + method);
        }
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

    /** A list position from a key argument; 0 when absent. */
    static int key(Object v) {
        return v == null ? 0 : toLong(v).intValue();
    }

    /** A collection element: an object in a collection of objects, a plain value in the others. */
    static Object element(Object v, boolean objects) {
        if (v instanceof IRISReference || v != null && objects != v instanceof ServerObject) {
            throw new Failure(Status.BAD_ARGUMENT, (objects ? "not an object: " : "not a data value: ") + v);
        }
        return v;
    }

    /** Whether a collection element is the one looked for: the object, the object an OID list names, or equal text. */
    static boolean matches(Object element, Object probe) {
        if (element instanceof ServerPersistent && probe instanceof IRISList) {
            ServerPersistent p = (ServerPersistent) element;
            IRISList oid = (IRISList) probe;
            return p.id != null && p.id.toString().equals(toStr(oid.get(0))) && p.className.equals(toStr(oid.get(1)));
        }
        if (element instanceof ServerObject || probe instanceof ServerObject) return element == probe;
        return Objects.equals(toStr(element), toStr(probe));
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
