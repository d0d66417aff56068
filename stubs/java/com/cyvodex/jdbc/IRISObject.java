/*
 * STAND-IN for the driver's IRISObject, not the real driver (see README.md): the proxy of one
 * object of the stand-in server. A connection keeps one proxy per open object.
 */
package com.cyvodex.jdbc;

public class IRISObject {
    private final ServerObject target;
    private final IRISConnection connection;
    private boolean closed;

    IRISObject(ServerObject target, IRISConnection connection) {
        this.target = target;
        this.connection = connection;
    }

    /** The server object, for a call or as an argument; a closed proxy reaches none. */
    ServerObject target() {
        if (closed) throw new Failure(Status.CLOSED, "the proxy " + getOREF() + " is closed");
        return target;
    }

    private Object call(String methodName, Object[] args) {
        synchronized (connection.server) {
            connection.checkOpen();
            return target().call(methodName, Server.in(args));
        }
    }

    public Object invoke(String methodName, Object... args) {
        try {
            return Server.out(call(methodName, args));
        } catch (Failure f) {
            return f.status.bytes();
        }
    }

    public Object invokeObject(String methodName, Object... args) {
        return invoke(methodName, args);
    }

    public String invokeString(String methodName, Object... args) {
        return Server.toStr(call(methodName, args));
    }

    public Long invokeLong(String methodName, Object... args) {
        return Server.toLong(call(methodName, args));
    }

    public Boolean invokeBoolean(String methodName, Object... args) {
        return Server.toBool(call(methodName, args));
    }

    public byte[] invokeBytes(String methodName, Object... args) {
        return Server.toBytes(call(methodName, args));
    }

    public IRISList invokeIRISList(String methodName, Object... args) {
        return Server.toList(call(methodName, args));
    }

    public void invokeStatusCode(String methodName, Object... args) {
        Server.check(call(methodName, args));
    }

    private Object get(String property) {
        synchronized (connection.server) {
            return target().get(property);
        }
    }

    public Object getObject(String property) {
        return Server.out(get(property));
    }

    public String getString(String property) {
        return Server.toStr(get(property));
    }

    public Boolean getBoolean(String property) {
        return Server.toBool(get(property));
    }

    public void set(String property, Object value) {
        synchronized (connection.server) {
            target().set(property, Server.in(value));
        }
    }

    /** The object's number and class, as number@ClassName. */
    public String getOREF() {
        return target.oref + "@" + target.className;
    }

    public IRISConnection getConnection() {
        return connection;
    }

    /** Nothing to prefetch: the stand-in server is in this process. */
    public void populateCache(String className) {
    }

    public void close() {
        if (closed) return;
        closed = true;
        connection.proxyClosed(target);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() {
        close();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IRISObject && ((IRISObject) o).target == target;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(target);
    }
}
