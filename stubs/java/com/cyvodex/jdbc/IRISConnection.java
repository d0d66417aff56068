/*
 * STAND-IN for the driver's connection, not the real driver (see README.md): a java.sql.Connection
 * whose JDBC calls are answered by the namespace's in-memory H2 database, and the "process" that
 * the server objects made through it live in.
 */
package com.cyvodex.jdbc;

import org.h2.jdbc.JdbcConnection;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class IRISConnection extends JdbcConnection {
    final Server server;
    private int lastOref;
    /** The open server objects of this connection, each with its one proxy. */
    private final Map<ServerObject, IRISObject> proxies = new IdentityHashMap<>();
    /** Objects whose proxies were closed, freed by releaseIRISObjects. */
    private final List<ServerObject> closedObjects = new ArrayList<>();
    /** The persistent objects open on this connection, by class and id. */
    private final Map<String, ServerPersistent> openPersistent = new HashMap<>();

    IRISConnection(Server server) throws SQLException {
        // Every connection to a namespace logs in to its H2 database alike; the caller's user and
        // password are not checked.
        super(server.sqlUrl, new Properties(), "sa", "", false);
        this.server = server;
    }

    /** The server calls a procedure with no parameters without parentheses; H2 needs them. */
    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return super.prepareCall(sql.matches("(?is)\\s*call\\s+[\\w.]+\\s*") ? sql.trim() + "()" : sql);
    }

    /** Frees the server objects whose proxies were closed. */
    public void releaseIRISObjects() {
        synchronized (server) {
            for (ServerObject o : closedObjects) {
                proxies.remove(o);
                openPersistent.values().remove(o);
            }
            closedObjects.clear();
        }
    }

    int nextOref() {
        return ++lastOref;
    }

    IRISObject proxy(ServerObject o) {
        return proxies.computeIfAbsent(o, target -> new IRISObject(target, this));
    }

    Collection<ServerObject> openObjects() {
        return new ArrayList<>(proxies.keySet());
    }

    ServerPersistent opened(String className, long id) {
        return openPersistent.get(className + "|" + id);
    }

    void opened(ServerPersistent o) {
        openPersistent.put(o.className + "|" + o.id, o);
    }

    /** The open object of a deleted id is no longer saved. */
    void deleted(String className, long id) {
        ServerPersistent o = openPersistent.remove(className + "|" + id);
        if (o != null) o.id = null;
    }

    void proxyClosed(ServerObject o) {
        synchronized (server) {
            closedObjects.add(o);
        }
    }

    void checkOpen() {
        try {
            if (isClosed()) throw new Failure(Status.CLOSED, "the connection is closed");
        } catch (SQLException e) {
            throw new Failure(Status.CLOSED, e.getMessage());
        }
    }
}
