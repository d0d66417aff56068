/*
 * Adapts a JDBC IRISConnection to the Database interface, either by wrapping a connection passed
 * to getDatabase or by opening one through DriverManager from a URL, user and password. The
 * working calls are getConnection, close, isOpen, saveAllObjects, isLightConnection and the oref
 * map methods addObjectToMap, closeObject(int) and getNumberOfOpenObjects; the rest throw
 * UnsupportedOperationException. Proxy handles registered with addObjectToMap are kept by oref
 * number, so closeObject(int) can find, close and drop them and getNumberOfOpenObjects can count
 * them.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Database implementation on top of an IRISConnection.
 * Most legacy methods are not supported and throw UnsupportedOperationException.
 */
public class JBindDatabase implements Database
{
	/**
	 * Always an IRISConnection: the private constructor rejects other types, and initConnection
	 * casts the driver's result.
	 */
	private IRISConnection connection;
	/**
	 * A ConcurrentHashMap, so putIfAbsent in addObjectToMap and remove in closeObject need no
	 * outer lock; keys are the numbers Util.getOrefNumber extracts from each handle's OREF.
	 */
	private ConcurrentMap<Integer, ObjectHandle> orefNumberToHandle = new ConcurrentHashMap<>();

private JBindDatabase(Connection connection) throws SQLException
{
	// Checked before the cast, so a connection from another driver fails with a SQLException
	// stating the requirement rather than a ClassCastException.
	if (!(connection instanceof IRISConnection)) 
		throw new SQLException("Connection used by Database interface for Java Binding"+
		                       "must be an IRISConnection.");
	this.connection = (IRISConnection)connection;
}

/**
 * Creates a Database for the given connection.
 * @param connection 		The JDBC standard connection.
 * @return 						A JBindDatabase object.
 */
static public JBindDatabase getDatabase(Connection connection) throws SQLException 
{
	// Locks on the caller's connection while wrapping it; the constructor only checks and stores
	// it, so each call returns a new JBindDatabase sharing that one connection.
	synchronized (connection) {
		return new JBindDatabase(connection);
	}
}

/**
 * Opens a new connection to the given URL; cacheType and bUseStatistics are ignored.
 */
public JBindDatabase(String connectionString, String user, String password, int cacheType, boolean bUseStatistics) throws SQLException
{
	// The connection opened here belongs to this object, and close() closes it.
	connection = initConnection(connectionString, user, password);
}

/**
 * Use getDatabase(Connection).
 * 
 * @param connectionString 	This is the JDBC URL for the connection to IRIS, e.g. jdbc:IRIS://localhost:1972/MyDB
 * @param user 						This is the IRIS user name.
 * @param password 					This is the IRIS password.
 * @param cacheType				Unused.
 * @exception java.sql.SQLException	The exception description
 */
public JBindDatabase(String connectionString, String user, String password, int cacheType) throws SQLException
{
	// Passes false for statistics, which, like cacheType, the five-argument constructor never
	// reads.
	this(connectionString, user, password, cacheType, false);
}

/**
 * Use getDatabase(Connection)
 */
public JBindDatabase(String connectionString, String user, String password) throws SQLException
{
	// DEFAULT is passed as cacheType but never read.
	this(connectionString, user, password, IRISDatabase.DEFAULT, false);
}

/**
 * Returns the JDBC connection of this database.
 * @return java.sql.Connection returns standard JDBC connection
 */
public Connection getConnection()
{
	// Returns the same IRISConnection on every call; IRISQuery casts the result back to
	// IRISConnection to prepare its statements.
	return connection;
}

/**
 * Legacy configuration and statistics calls have no backing in this connection-only class and fail
 * at once with UnsupportedOperationException.
 */
public int getCacheType()
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void printStatistics()
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void printStatistics(PrintStream print_stream)
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

/**
 * The statement factories throw as well; callers reach JDBC through getConnection() instead, as
 * IRISQuery does.
 */
public PreparedStatement prepareStatement(String stmt) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public java.sql.Statement createStatement() throws java.sql.SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public java.sql.CallableStatement prepareCall(String stmt) throws java.sql.SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

/**
 * The list and array buffer calls take integer orefs that this class does not resolve to server
 * objects, so every one of them throws.
 */
public java.lang.Object getListBuffer(int list_oref, int first_idx, int buffer_size) throws java.sql.SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void putListElements(int list_oref, java.util.Collection l) throws java.sql.SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void putArrayElements(int array_oref, java.util.Map m) throws java.sql.SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

synchronized public void putObjListElements(int list_oref, java.util.Collection l) throws java.sql.SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

synchronized public void putObjArrayElements(int array_oref, java.util.Map m) throws java.sql.SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public java.lang.Object getArrayBuffer(int zrefArray, String key, int size, int backwards) throws java.sql.SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

synchronized public java.lang.Object getObjectListBuffer(int zrefArray, int first_idx, int size) throws java.sql.SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

synchronized public java.lang.Object getObjectArrayBuffer(int zrefArray, String key, int size, int direction) throws java.sql.SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public boolean isLowLevelConnectionClosed() throws java.sql.SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

void insertStatisticObject(int oref, String strType)
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public Object deserialize(Object serialState) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void setConnectionOwner(boolean connectionOwner)
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public String getConnectionString()
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

/**
 * Server reference counts are not kept; releasing a handle goes through closeObject(int) and the
 * oref map instead.
 */
void increaseServerReferenceCount(int ref) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

synchronized protected void removeFromCache(int ref) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void decreaseServerReferenceCount(int ref, int numRefs) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

/**
 * Profiling counters and timers are not tracked, so every category query throws rather than
 * returning zero.
 */
public void setProfileOn(int category)
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void resetProfile(int category) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void setProfileOff(int category)
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public long getServerTime()
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public int getNumberOfServerCalls()
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public long getServerTime(int category)
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public int getNumberOfServerCalls(int category)
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public Map getSentMessages(int category)
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

/**
 * Stream transfer by global reference throws; the InputStream in this package reads through
 * BinaryStream instead.
 */
public void sendBinaryStream(String gref, java.io.InputStream s, int byteCount) throws java.sql.SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void sendCharacterStream(String gref, java.io.Reader r, int charCount) throws java.sql.SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

/**
 * This Object overload throws, unlike closeObject(int) below, which closes handles found in the
 * oref map.
 */
public void closeObject(Object zref) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

/**
 * No event listeners are kept, so connection-closed notification and listener registration all
 * throw.
 */
public void onConnectionClosed()
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public boolean addListener(EventListener listener)
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public boolean removeListener(EventListener listener)
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

protected Iterator messageListneres()
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

protected double getProtocolVersion()
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void setConsoleOutput(PrintStream writer)
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

/**
 * Closes the underlying JDBC connection.
 *
 * @return an empty map
 */
synchronized public Map close() throws SQLException
{
	// Closes the connection even when it came from getDatabase, so any other JBindDatabase
	// wrapping it stops working too; handles in orefNumberToHandle are neither closed nor cleared.
	connection.close();
	// A new empty HashMap on each call; nothing about closed objects is reported.
	return new HashMap();
}

public void closeAllObjects(boolean bImmediate) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void flush() throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

synchronized protected Map forceClose() throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

/**
 * Throws when the garbage collector runs it; the JVM ignores exceptions from finalize, so this
 * only ends finalization of the object.
 */
protected void finalize() throws Throwable
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

/*
 * Opens the JDBC connection, using _SYSTEM/SYS when no user or password is given.
 */
private synchronized IRISConnection initConnection(String url, String user, String password) throws SQLException
{
	// Each default applies on its own, so a given user with a null password still gets SYS.
	if (user == null) user = "_SYSTEM";
	if (password == null) password = "SYS";
	
	// The cast throws ClassCastException if DriverManager hands back a connection from a driver
	// other than IRIS, for example for a URL naming another database.
	return (IRISConnection)DriverManager.getConnection(url, user, password);
}

/**
 * Transactions and the default lock mode are not managed by this class; each of these calls
 * throws.
 */
public void transactionStart() throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void transactionCommit() throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void transactionRollback() throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public int transactionLevel(boolean sql_query) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public boolean getDefaultLockMode()
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void setDefaultLockMode(boolean bLock)
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public int parseStatus(StatusCode sc) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public int getReflectionVersion()
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

protected Object[][] getZobjVal(int oref) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

/**
 * The class-name forms throw, and so does the SQL form further down, so openByQuery(String) also
 * ends in UnsupportedOperationException.
 */
public Iterator openByQuery(String cacheClassName_, String condition) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public Iterator openByQuery(String cacheClassName_, String condition, Object[] args) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

/**
 * Delegates to openByQuery(String, Object[]) with no arguments.
 *
 * @param cacheQuerySQL A query SQL statement.
 * @return Iterator The java.lang.Iterator enumeration.
 */
public Iterator openByQuery(String cacheQuerySQL) throws SQLException
{
	// The cast selects the (String, Object[]) overload; a bare null would be ambiguous against
	// (String, String).
	return openByQuery(cacheQuerySQL, (Object[])null);
}

public Iterator openByQuery(String cacheQuerySQL, Object[] args) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void createObjects(String cacheClassName_, Collection objectsToCreate) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

public void saveObjects(String cacheClassName_, Collection objectsToSave) throws SQLException
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

/**
 * Saves all open objects by calling %SYSTEM.OBJ.SaveObjects on the server.
 *
 */
public void saveAllObjects() throws SQLException
{
	// Creates an IRIS entry point on the shared connection just for this call.
	IRIS iris = IRIS.createIRIS(connection);
	// The call's result is discarded; this method returns normally unless the call throws.
	iris.classMethodStatusCode("%SYSTEM.OBJ","SaveObjects");
}

public ResultSet getCacheResultSet(String queryName) throws SQLException
{
		throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

/**
 * Add an object to the objects map, keyed by its oref number, so it can be
 * closed later by closeObject(int). Objects with oref number 0 are not added.
 *
 * @param obj The object to add.
 */
public void addObjectToMap(ObjectHandle obj)
{
	// Example: a handle whose OREF yields number 7 is stored under key 7; a second handle yielding
	// 7 leaves the first in place because of putIfAbsent.
	int orefNumber = Util.getOrefNumber(obj.getProxy().getOREF());
	// Handles yielding 0 are skipped, so closeObject(int) never closes them and
	// getNumberOfOpenObjects never counts them.
	if (orefNumber != 0)
		orefNumberToHandle.putIfAbsent(orefNumber, obj);	
}

/**
 *  Not an object server, but here for interface compatability.
 */
public boolean isLightConnection() {
	return false;
}

public String getCacheClassForJavaClassSQL()
{
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

// Close an object
@Override
public void closeObject(int objRef) throws SQLException {
	// Unknown numbers, including 0 and numbers already closed, return quietly.
	ObjectHandle handle = orefNumberToHandle.getOrDefault(objRef, null);
	if (handle == null) return;
	// Closed before removal, so if _close throws, the entry stays and a later call can try again.
	handle._close();
	// The two-argument remove drops the entry only while it still maps to this handle, so a handle
	// added under the same number in the meantime is kept.
	orefNumberToHandle.remove(objRef, handle);
}

@Override
public void releaseObject(Object objHandle) throws SQLException {
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

@Override
public void closeAllObjects() throws SQLException {
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

@Override
public boolean isOpen() {
	try {
		// A SQLException from isClosed counts as closed instead of propagating.
		return !connection.isClosed();
	} catch (SQLException e) {
		return false;
	}
}

@Override
public int getNumberOfOpenObjects() {
	// Counts handles registered and not yet removed by closeObject(int); close() does not reset
	// it.
	return orefNumberToHandle.size();
}

@Override
public void setClassLoader(ClassLoader loader) {
	// The class loader cannot be configured here; the call throws.
	throw new UnsupportedOperationException(Util.UNSUPPORTED_OPERATION_MESSAGE);
}

}
