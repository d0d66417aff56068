package com.cyvodex.binding;

import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.EventListener;
import java.util.Iterator;
import java.util.Map;

/**
 * A Database object is a connection to a running IRIS system.  Once a Database object is opened it
 * can be used to open or create persistent objects on the system.
 *
 * @see IRISDatabase#getDatabase(String, String, String)
 */
public interface Database {
    /**
     * This constant indicates the value {@link #openByQuery(String, String, Object[]) openByQuery}
     * returns a single primitive value (i.e. an array of primitives)
     */
    public final static int RET_PRIM = 0;

    /**
     * This constant indicates the value {@link #openByQuery(String, String, Object[]) openByQuery}
     * returns a single object.
     */
    public final static int RET_OBJECT = 1;

    /**
     * This constant indicates the value {@link #openByQuery(String, String, Object[]) openByQuery}
     * returns nothing.  (i.e. when opening an CyvoDex IRIS defined query like bulk loading or counting)
     */
    public final static int RET_NONE = 3;

    /**
     * Returns &quot;this&quot; in the form of the underlying IRISConnection object.
     */
    Connection getConnection();
    
    /**
     * Prints the statistics for this Database and all its objects to stderr.
     * This does nothing if statistics are not enabled, see
     * {@link IRISDatabase#getDatabase(String, String, String, int, boolean) getDatabase(..., boolean useStatistics) }
     * for details.
     */
    public void printStatistics();

    /**
     * Prints the statistics for this Database and all its objects to output.
     * This does nothing if statistics are not enabled, see
     * {@link IRISDatabase#getDatabase(String, String, String, int, boolean) getDatabase(..., boolean useStatistics) }
     * for details.
     *
     * @param output the PrintStream to which the output should go
     */
    public void printStatistics(PrintStream output);

    /**
     * Indicates whether the passed in Object is the same as either this Database or its IRISConnection.
     * @param o The object to look for
     * @return Returns true if the passed in Object is the same as either this Database or its IRISConnection.
     */
    public boolean equals(Object o);

    /**
     * Returns the connection string being used for this Database
     *
     * @return the connection string
     * @see  IRISDatabase#getDatabase(String, String, String, int, boolean) getDatabase(...)
     */
    public String getConnectionString();
    
    /**
     * Method needed by internal classes to allow the creation and use of Statements with a Database parameter
     */
    public Statement createStatement() throws SQLException;
    /** Method needed by internal classes to allow the preparation and use of Statements with a Database parameter */
    public PreparedStatement prepareStatement(String s) throws SQLException;
    
    /** Method needed by internal classes to allow the preparation and use of Statements with a Database parameter */
    public CallableStatement prepareCall(String sql) throws SQLException;
    	
    /**
     * Closes the specified slice of the object currently being identified, that is, the primary or any secondary object
     * whose position is the same as the specified position in the position array.
     *
     * @param pos_soid the oid of the slice to be closed
     * @throws SQLException if a SQLException occurs
     */
    public void closeObject(int pos_soid) throws SQLException;
    
    /**
     * Closes the specified slice of the specified object. If the object is dirty and the current transaction level is 0, the
     * object is saved before closing.
     *
     * @param obj the slice to be closed
     * @throws SQLException if a SQLException occurs
     */
    public void closeObject(Object obj) throws SQLException;
    
    /**
     * Releases the specified slice of the object currently being identified, that is, the primary or any secondary object
     * whose position is the same as the specified position in the position array. If the object is dirty and the current
     * transaction level is greater than 0, the object should not be released, but saved.
     *
     * @param obj the slice to be released
     * @throws SQLException if a SQLException occurs
     */
    public void releaseObject(Object obj) throws SQLException;
    
    /**
     * Closes all open objects and database connections to the current IRIS system.<br>
     *
     * @return a closed state map indicating which objects were closed.
     *         This map contains for each original open object an entry,
     *         where the key equals the original object and the value
     *         is a boolean (Boolean object) with the value of 'true'
     *         if the object was closed, and 'false' otherwise.<br>
     *         The alias objects are not included in the map.
     * @throws SQLException if a SQLException occurs
     */
    public Map close() throws SQLException;
    
    /**
     * Closes all or only dirty persistent objects, but keeps the database connection open.<br>
     * Note that closed objects cannot be accessed anymore in the current transaction. All
     * references of closed object still exist and thus any access will result in a
     * <code>ClosedObjectException</code> exception.
     *
     * @param onlyDirtyObjects if true then only dirty persistent objects are closed, else all persistent objects are closed
     * @throws SQLException if a SQLException occurs
     */
    public void closeAllObjects(boolean onlyDirtyObjects) throws SQLException;
    
    /**
     * Closes all persistent objects of this database.
     *
     * @throws SQLException if a SQLException occurs
     */
    public void closeAllObjects() throws SQLException;
    
    /**
     * Synchronizes all currently open persistent objects of this database with the database server (on which the objects
     * are actually stored) by saving all open dirty objects and calling transactionSync at the server.
     *
     * @throws SQLException if a SQLException occurs
     */
    public void flush() throws SQLException;
    
    /**
     * Indicates whether the underlying low-level connection is closed.
     */
    public boolean isLowLevelConnectionClosed() throws SQLException;
    
    /**
     * Indicates whether this Database is open or closed.  If the underlying IRISConnection is closed, this method
     * returns false, otherwise true.
     * @return Indicates whether this Database is open or closed.
     */
    public boolean isOpen();
    
    /** Indicates whether this Database is &quot;light&quot;. */
    public boolean isLightConnection();
    
    /**
     * Returns a persistent object iterator which iterates over all objects of class <var>className</var>
     * selected by the specified <var>query</var> and bound to the specified
     * query argument values (if any) in <var>args</var>.
     * <br>An example of a valid query using the arbitrarily named fields A, B, and C:
     * <p><code>
     *     <br>"SELECT FID FROM MyClass WHERE A = ? AND ((B < ?) OR (C < ?))".<br>
     * </code> <br>
     * or<br>
     * <p><code>
     *     <br>"MyClass_ByBAndC(C=?, B=?)<br>
     * </code>
     *
     * @param className name of the IRIS class for which objects shall be loaded
     * @param query     query according to above rules
     * @param args      arguments to be sequentially bound to the host variables (i.e. question marks) of the
     *                  specified query
     * @returns an iterator that iterates over the result set of the query when its next method
     *          is called.  If there was a problem binding the query arguments, or the query is a embedded query (i.e. keyword EMBEDDED)
     *          then the iterator returned is empty (its hasNext method returns false).
     * @throws SQLException if an invalid query is passed or if a SQLException occurs
     */
    public Iterator openByQuery(String className, String query, Object[] args) throws SQLException;
    

    
    /**
     * Returns a persistent object iterator which iterates over all objects of class <var>className</var>
     * selected by the specified <var>query</var>.<br>
     * An example of a valid query: "SELECT FID FROM MyClass".<br>
     * <p>Database table/class field names and their corresponding route names are 
     * specified in the IRIS class definition. Therefore it is also possible to use 
     * route names within a SQL query statement. A valid example: 
     * "SELECT length, width, height FROM Box"
     *
     * @param className name of the IRIS class for which objects shall be loaded
     * @param query     query according to above rules
     * @returns an iterator that iterates over the result set of the query when its next method
     *          is called.  If the query is a embedded query (i.e. keyword EMBEDDED) then
     *          the iterator returned is empty (its hasNext method returns false).
     * @throws SQLException if an invalid query is passed or if a SQLException occurs
     */
    public Iterator openByQuery(String className, String query) throws SQLException;
    

    /**
     * Returns a persistent object iterator which iterates over all objects of class <var>className</var>
     * selected by the specified embedded <var>query</var> and bound to the specified
     * query argument values (if any) in <var>args</var>.
     * <br>An example of a valid query using the arbitrarily named fields A, B, and C:
     * <p><code>
     *     <br>"MyClass_ByBAndC(C=?, B=?)<br>
     * </code>
     *
     * @param className name of the IRIS class for which objects shall be loaded
     * @param args      arguments to be sequentially bound to the host variables (i.e. question marks) of the
     *                  specified query
     * @returns an iterator that iterates over the result set of the query when its next method
     *          is called.  Returns notSqlQuery error if you attempt to use a SQL query with the embedded query call.
     * @throws SQLException if an invalid query is passed or if a SQLException occurs
     */
    
    public Iterator openByQuery(String className, Object[] args) throws SQLException;
    
    /**
     * Returns a persistent object iterator which iterates over all objects of class <var>className</var>
     * selected by the specified embedded <var>query</var>. Executes embedded query without query parameters.
     * <br>An example of a valid query using the arbitrarily named fields A, B, and C:
     * <p><code>
     *     <br>"MyClass_ByBAndC(C=?, B=?)<br>
     * </code>
     *
     * @param className name of the IRIS class for which objects shall be loaded
     * @returns an iterator that iterates over the result set of the query when its next method
     *          is called.  Returns notSqlQuery error if you attempt to use a SQL query with the embedded query call.
     * @throws SQLException if an invalid query is passed or if a SQLException occurs
     */
    public Iterator openByQuery(String className) throws SQLException;
    
    /**
     * Creates each <code>Persistent</code> object in the specified <code>Collection</code> in
     * the database.  If the current transaction level is zero (0) and the system is using
     * the Antialias feature in the IRIS server, then this method behaves the same as
     * calling {@link #saveObjects(java.lang.String, java.util.Collection) saveObjects}.
     *
     * @param className the Java Binding projected class name for the objects to be saved
     * @param objects a <code>Collection</code> of the <code>Persistent</code> objects to create
     * @throws SQLException if any of the objects are other than Persistent objects
     *         or if a SQLException occurs
     */
    public void createObjects(String className, Collection objects) throws SQLException;
    
    /**
     * Saves each <code>Persistent</code> object in the specified <code>Collection</code> in
     * the database.  The current transaction level will be increased, but the CASModificationMode
     * and CASModificationCnt properties will be preserved.  If <code>className</code> is an
     * empty String, all the objects in the <code>Collection</code> will be saved
     * using CASModificationCnt.  Otherwise, objects whose CASModificationMode property
     * is equal to <code>className</code> will be saved using CASModificationMode.
     * All others will be saved using CASModificationCnt
     *
     * @param className the Java Binding projected class name for the objects to be saved
     * @param objects a <code>Collection</code> of the <code>Persistent</code> objects to save
     * @throws SQLException if any of the objects are other than Persistent objects
     *         or if a SQLException occurs
     */
    public void saveObjects(String className, Collection objects) throws SQLException;
    
    /**
     * Saves all (currently open and dirty) persistent objects of this database.
     *
     * @throws SQLException if a SQLException occurs
     */
    public void saveAllObjects() throws SQLException;
    
    /**
     * Starts a logical transaction. If this is the first nested transaction to
     * be started then transactionStart is called at the server to  starts real transaction processing on the server.
     * Until it is finished all changes are only logical database changes. They are not visible externally to the server.
     * For every nested START the transaction level of the server is incremented.
     * @throws SQLException if a SQLException occurs
     */
    public void transactionStart() throws SQLException;
    
    /**
     * Commits a logical transaction
     * If this was the root transaction the server internally starts a real database transation (transactionCommit) 
     * of all the  database changes made by nested transactions.
     * @throws SQLException if a SQLException occurs
     */
    public void transactionCommit() throws SQLException;
    
    /**
     * Aborts a logical transaction.
     * Due to the nested transaction mechanism, the touched objects on the server are only rolled back to the
     * logical transaction start (transactionStart), but are not refreshed in this moment. The refresh is performed
     * not before the moment the complete transaction is committed or rolled back on server level. 
     * @throws SQLException if a SQLException occurs or there is no open transaction
     */
    public void transactionRollback() throws SQLException;
    
    /**
     * Returns a value which indicates the cache type of this Database.
     *
     * @throws SQLException if a SQLException occurs
     */
    public int getCacheType() throws SQLException;
    
    /**
     * Returns the number of currently open persistent objects of this database.
     */
    public int getNumberOfOpenObjects();
    
    /**
     * Returns the server time of this database.
     * This is the execution time (user + sys)
     * of all commands (like invoke and queryInvoke) that has been sent
     * to the server, measured on the server.
     */
    public long getServerTime() throws SQLException;
    

    /**
     * Returns the number of calls sent to the server through this Database.
     */
    public int getNumberOfServerCalls() throws SQLException;
    
    /**
     * Server time scoped by drv. The meaning of drv depends on the implementation.
     */
    public long getServerTime(int drv) throws SQLException;
    

    /**
     * Server call count scoped by drv. The meaning of drv depends on the implementation.
     */
    public int getNumberOfServerCalls(int drv) throws SQLException;
    
    /**
     * Returns the profiling information about the messages sent to the server.
     * The keys are always Strings, the values are always ints.
     *
     * @param time_flags how often the time counters are requested from the server, also determines if system time
     * is included, see {@link #setProfileOn(int)}.
     * @return empty map if profiling is not enabled.
     */
    public Map getSentMessages(int time_flags);
    
    /**
     * Enables the profiling of both this database and the underlying driver support for it.
     * @param drv_flags how often the time counters are requested from the server.
     * @throws SQLException if the profiling is already enabled
     */
    public void setProfileOn(int drv_flags) throws SQLException;
    
    /**
     * Resets the time counters of this database and the underlying driver.
     * @throws SQLException if a SQLException occurs
     */
    public void resetProfile(int drv_flags) throws SQLException;
    
    /** Disables the profiling of this database and the underlying driver.
     * @throws SQLException if a SQLException occurs
     */
    public void setProfileOff(int drv_flags) throws SQLException;

    /**
     * Set the ClassLoader to use when loading classes for the Database. This is needed when an application 
     * prevents the use of the system classloader, preventing us from providing the proper classes to use 
     * for an instance of an object on the server.
     */
    public void setClassLoader(ClassLoader classLoader);

    /**
     * Setup where output normally going to System.err is diverted to.
     * An example is created proxy objects.
     */
    public void setConsoleOutput(PrintStream out);

    /**
     * Adds the specified database listener to receive events from
     * this database.  If <var>listener</var> is already registered,
     * this method does nothing.
     * @param listener the listener.
     */
    public boolean addListener(EventListener listener);
    
    /**
     * Removes the specified database listener so it no longer receives
     * events from this database.  If <var>listener</var> is not registered,
     * this method does nothing.
     * @param listener the listener.
     */
    public boolean removeListener(EventListener listener);

    /**
     * Returns the JDBC transaction isolation level, as defined by the
     * JDBC API. It is not documented here since it is defined by the
     * JDBC API.
     */
    public int transactionLevel(boolean serverQueryFlag) throws SQLException;

    /**
     * Returns the default wait-for-lock mode.  <code>true</code>
     * means the client needs to wait for an object persistent lock by
     * another user to be released. <code>false</code> means the
     * lock will not be aquired or released.  This is the initial
     * setting which can later be explicitly changes using
     * setDefaultLockMode().
     *
     * @return the current wait-for-lock mode
     */
    public boolean getDefaultLockMode();

    /**
     * Sets the default wait-for-lock mode.  <code>true</code>
     * means the client needs to wait for an object persistent lock by
     * another user to be released. <code>false</code> means the
     * lock will not be aquired or released.
     *
     * @param lockModeFlag the new wait-for-lock mode
     */
    public void setDefaultLockMode(boolean lockModeFlag);
    
    /**
     * Lets proxies register themselves with this Database's object map.
     */
    public void addObjectToMap(ObjectHandle proxy);
}
