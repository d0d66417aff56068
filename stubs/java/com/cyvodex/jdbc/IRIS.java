/*
 * STAND-IN for the driver's IRIS entry point, not the real driver (see README.md): calls class
 * methods of the stand-in server through a connection.
 */
package com.cyvodex.jdbc;

import java.sql.SQLException;

public class IRIS {
    private final IRISConnection connection;

    private IRIS(IRISConnection connection) {
        this.connection = connection;
    }

    public static IRIS createIRIS(IRISConnection connection) throws SQLException {
        if (connection.isClosed()) throw new SQLException("The connection is closed");
        return new IRIS(connection);
    }

    private Object call(String className, String methodName, Object[] args) {
        synchronized (connection.server) {
            connection.checkOpen();
            return connection.server.classMethod(connection, Server.fullName(className), methodName, Server.in(args));
        }
    }

    public Object classMethodObject(String className, String methodName, Object... args) {
        try {
            return Server.out(call(className, methodName, args));
        } catch (Failure f) {
            return f.status.bytes();
        }
    }

    public String classMethodString(String className, String methodName, Object... args) {
        return Server.toStr(call(className, methodName, args));
    }

    public Long classMethodLong(String className, String methodName, Object... args) {
        return Server.toLong(call(className, methodName, args));
    }

    public Boolean classMethodBoolean(String className, String methodName, Object... args) {
        return Server.toBool(call(className, methodName, args));
    }

    public void classMethodStatusCode(String className, String methodName, Object... args) {
        Server.check(call(className, methodName, args));
    }
}
