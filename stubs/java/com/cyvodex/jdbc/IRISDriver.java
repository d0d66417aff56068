/*
 * STAND-IN for the driver's JDBC entry point, not the real driver (see README.md): answers
 * jdbc:IRIS://host:port/NAMESPACE URLs with an IRISConnection to that namespace of the in-memory
 * stand-in server. Host and port are not used; no network call is made.
 */
package com.cyvodex.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class IRISDriver implements Driver {
    static {
        try {
            DriverManager.registerDriver(new IRISDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        // Any user and password are accepted.
        return new IRISConnection(Server.forNamespace(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:IRIS:");
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
