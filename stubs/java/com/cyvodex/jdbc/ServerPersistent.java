/*
 * STAND-IN server part, not the real server (see README.md): an object of a persistent class (any
 * application class). %Save stores a snapshot of its properties under the class's next integer
 * id in the namespace; %Open builds an object from that snapshot.
 */
package com.cyvodex.jdbc;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class ServerPersistent extends ServerObject {
    static final String CLASS = "%Library.Persistent";

    /** Null while unsaved. */
    Long id;
    Object concurrency;

    ServerPersistent(String className, IRISConnection conn) {
        super(className, conn);
    }

    @Override
    Object call(String method, Object[] a) {
        switch (method) {
            case "%Save":
                return save(a.length == 0 || Server.isTrue(a[0]), Collections.newSetFromMap(new IdentityHashMap<>()));
            case "%Id":
                return id == null ? "" : id;
            case "%Oid":
                return oid();
            case "%Reload":
                Map<String, Object> saved = id == null ? null : conn.server.saved(className, id);
                if (saved == null) return new Status(Status.NOT_SAVED, "the " + className + " object is not saved");
                props.clear();
                load(saved);
                modified = false;
                return Status.OK;
            case "%UpgradeConcurrency":
            case "%DowngradeConcurrency":
                concurrency = Server.arg(a, 0);
                return Status.OK;
            default:
                return super.call(method, a);
        }
    }

    @Override
    Object get(String property) {
        return "%Concurrency".equals(property) ? concurrency : super.get(property);
    }

    @Override
    void set(String property, Object value) {
        if ("%Concurrency".equals(property)) concurrency = value;
        else super.set(property, value);
    }

    @Override
    String oidText() {
        return id == null ? "" : oid().toString();
    }

    /** The list [id, class]; empty while unsaved. */
    IRISList oid() {
        IRISList oid = new IRISList();
        if (id != null) {
            oid.add(id);
            oid.add(className);
        }
        return oid;
    }

    /** Saves this object; deep also saves the modified persistent objects its properties reference. */
    Status save(boolean deep, Set<ServerObject> saving) {
        if (!saving.add(this)) return Status.OK;
        Server server = conn.server;
        if (id == null) {
            id = server.nextId(className);
            conn.opened(this);
        }
        Map<String, Object> snapshot = new TreeMap<>();
        props.forEach((k, v) -> snapshot.put(k, server.freeze(v, deep, saving)));
        server.store(className, id, snapshot);
        modified = false;
        return Status.OK;
    }

    void load(Map<String, Object> snapshot) {
        snapshot.forEach((k, v) -> props.put(k, conn.server.thaw(v, conn)));
    }

    /** Class methods of persistent classes; calls on %Library.Persistent act on the class the OID names. */
    static Object classMethod(IRISConnection conn, String className, String method, Object[] a) {
        Server server = conn.server;
        IRISList oid = Server.toList(Server.deref(Server.arg(a, 0)));
        String oidClass = oid == null ? "" : Server.toStr(oid.get(1));
        String cls = oidClass == null || oidClass.isEmpty() ? (className.equals(CLASS) ? null : className) : oidClass;
        String idText = oid == null ? null : Server.toStr(oid.get(0));
        Long id = idText != null && idText.matches("\\d+") ? Long.valueOf(idText) : null;
        Status notFound = new Status(Status.NOT_FOUND, "no saved object of class " + cls + " with id " + idText);
        switch (method) {
            case "%Open":
                ServerPersistent p = cls == null || id == null ? null : server.open(conn, cls, id, Server.arg(a, 1));
                if (p == null) Server.setRef(Server.arg(a, 2), notFound);
                return p;
            case "%Exists":
                return cls != null && id != null && server.saved(cls, id) != null ? 1L : 0L;
            case "%Delete":
                if (cls == null || id == null || !server.delete(cls, id)) return notFound;
                conn.deleted(cls, id);
                return Status.OK;
            case "%BuildIndices":
                // The stand-in keeps no indices.
                return Status.OK;
            default:
                throw new Failure(Status.NO_METHOD, className + " has no class method " + method);
        }
    }
}
