package com.cyvodex.binding;

import java.sql.Connection;
import java.sql.SQLException;

/** A static class containing factory methods for getting a Database object. This allows users to directly use
 *  IRIS JDBC to create IRISConnection objects the Java Binding needs to communicate with the IRIS system, then
 *  simply wrap it in a Database object.
 *
 */
public class IRISDatabase {

    /**
     * Used as an argument for cacheType, when calling {@link IRISDatabase#getDatabase(String, String, String, int, boolean) getDatabase}.
     * The actual number has no meaning.
     */
    public final static int DEFAULT = -1;

    /**
     * Used as an argument for cacheType, when calling {@link IRISDatabase#getDatabase(String, String, String, int, boolean) getDatabase}.
     */
    public final static int NONE = 0;

    /**
     * Used as an argument for cacheType, when calling {@link IRISDatabase#getDatabase(String, String, String, int, boolean) getDatabase}.
     */
    public final static int ANT = 1;

    /**
     * Used as an argument for cacheType, when calling {@link IRISDatabase#getDatabase(String, String, String, int, boolean) getDatabase}.
     */
    public final static int LAZY = 2;

    /**
     * Gets a Database object
     *
     * @param connectionString the connection string to be used
     * @param user   defines the user to use for login.
     * @param password the account password for user
     * @return a Database connected to the IRIS database specified in the connection string
     * @throws SQLException if connection string does not point to a valid IRIS system
     */
    public static Database getDatabase(String connectionString,
                                          String user,
                                          String password)
            throws SQLException {
        // Every call opens a new Database. Nothing is pooled or shared between calls.
        return new JBindDatabase(connectionString, user, password);
    }
    /**
     * Gets a Database object
     *
     * @param connectionString the connection string to be used
     * @returns a Database connected to the IRIS database specified in the connectionString
     * @throws SQLException if connection string does not point to a valid IRIS system
     */
    public static Database getDatabase(String connectionString)
            throws SQLException {
        // User and password are passed as null, so any credentials must come from the connection
        // string.
        return new JBindDatabase(connectionString, null, null);
    }

    /**
     * Gets a Database object from the SQL connection to the IRIS database
     *
     * @param connection IRISConnection
     * @return a Database connected to the IRIS database specified in the connection string
     * @throws SQLException if connection string does not point to a valid IRIS system
     */
    public static Database getDatabase(Connection connection) throws SQLException {
        // Delegates to JBindDatabase, which wraps the existing connection instead of opening a new
        // one.
        return JBindDatabase.getDatabase(connection);
    }

    
    /**
     * Gets a Database object
     *
     * @param connectionString the connection string to be used
     * @param user   defines the user to use for login.
     * @param password the account password for user
     * @param cacheType the type of cache that should be used
     * @param bUseStatistics if set to <code>true</code>, statistics for driver and database object
     *                       is turned on.
     * @return a Database connected to the IRIS database specified in the connection string
     * @throws SQLException if connection string does not point to a valid IRIS system
     */
    public static Database getDatabase(String connectionString,
                                          String user,
                                          String password,
                                          int cacheType,
                                          boolean bUseStatistics)
            throws SQLException {
        // cacheType is expected to be one of the constants defined above, with DEFAULT for the
        // standard behaviour.
        return new JBindDatabase(connectionString, user, password, cacheType, bUseStatistics);
    }

    /**
     * Gets a Database object
     *
     * @param connectionString the connection string to be used
     * @param user   defines the user to use for login.
     * @param password the account password for user
     * @param cacheType the type of cache that should be used
     * @returns a Database connected to the IRIS database specified in the connection String
     * @throws SQLException if connection string does not point to a valid IRIS system
     */
    public static Database getDatabase(String connectionString, String user, String password, int cacheType) throws SQLException {
        // Same as the five-argument overload but without the statistics flag.
        return new JBindDatabase(connectionString, user, password, cacheType);
    }

    /**
     * Not supported in the current version of Java-Binding.
     * @throws UnsupportedOperationException if called
     */
    public static Database getLightDatabase(String connectionString,
                                          String user,
                                          String password)
            throws SQLException {
        // Always throws, so callers must use getDatabase instead.
        throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
    }

    /**
     * Not supported in the current version of Java-Binding.
     * @throws UnsupportedOperationException if called
     */	
    public static Database getLightDatabase(Connection connection) throws SQLException {
        // Always throws, even for a valid connection.
        throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
    }

    /**
     * Not supported in the current version of Java-Binding.
     * @throws UnsupportedOperationException if called
     */	
    public static Database getReadOnlyDatabase(Connection connection) throws SQLException {
        // Always throws, so no read-only Database can be obtained.
        throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
    }

    /**
     * Not supported in the current version of Java-Binding.
     * @throws UnsupportedOperationException if called
     */
    public static Database getReadOnlyDatabase(String url, String user, String passwd) throws SQLException {	
        // Always throws, whatever arguments are given.
        throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
    }
	
    /**
     * Not supported in the current version of Java-Binding.
     */
    public static void setNumberOfProfiles(int number) {
        // Always throws, so the profile count cannot be configured.
        throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
    }

    /**
     * Not supported in the current version of Java-Binding.
     */
     public static int getNumberOfProfiles() {
        // Always throws rather than returning a default count.
        throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
     }
}
