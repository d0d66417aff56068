/*
 * STAND-IN server part, not the real server (see README.md): an object of %Library.RegisteredObject
 * and the behaviour every object of the stand-in server shares: properties, %ClassName,
 * %PackageName, %IsModified, %NormalizeObject, %ValidateObject, %ConstructClone and %%OID.
 */
package com.cyvodex.jdbc;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.UnaryOperator;

class ServerObject {
    final String className;
    /** The connection the object lives in; null for a copy kept in the namespace's saved data. */
    final IRISConnection conn;
    final int oref;
    final Map<String, Object> props = new TreeMap<>();
    boolean modified;

    ServerObject(String className, IRISConnection conn) {
        this.className = className;
        this.conn = conn;
        this.oref = conn == null ? 0 : conn.nextOref();
    }

    Object call(String method, Object[] a) {
        switch (method) {
            case "%ClassName":
                return Server.isTrue(Server.arg(a, 0)) ? className : className.substring(className.lastIndexOf('.') + 1);
            case "%PackageName":
                return className.substring(0, Math.max(className.lastIndexOf('.'), 0));
            case "%IsModified":
                return modified ? 1L : 0L;
            case "%NormalizeObject":
            case "%ValidateObject":
                return Status.OK;
            case "%ConstructClone":
                return cloneObject(Server.isTrue(Server.arg(a, 0)), new IdentityHashMap<>());
            default:
                throw new Failure(Status.NO_METHOD, className + " has no method " + method);
        }
    }

    Object get(String property) {
        return "%%OID".equals(property) ? oidText() : props.get(property);
    }

    void set(String property, Object value) {
        props.put(property, value);
        modified = true;
    }

    /** The text of the object's OID list; "" while it has none. */
    String oidText() {
        return "";
    }

    /** A new unsaved object of the same class and values; deep clones the objects they reference. */
    ServerObject cloneObject(boolean deep, Map<ServerObject, ServerObject> done) {
        ServerObject clone = Server.create(className, conn);
        done.put(this, clone);
        copyState(clone, v -> !deep || !(v instanceof ServerObject) ? v
                : done.containsKey(v) ? done.get(v) : ((ServerObject) v).cloneObject(true, done));
        return clone;
    }

    /** Copies this object's values into a new object of its class, each value mapped by values. */
    void copyState(ServerObject copy, UnaryOperator<Object> values) {
        props.forEach((k, v) -> copy.props.put(k, values.apply(v)));
    }
}
