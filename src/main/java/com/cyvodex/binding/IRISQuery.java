package com.cyvodex.binding;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSetMetaData;

/**
 * This class provides access to the JDBC SQL engine for a cache query on the IRIS database.
 * Class queries are delegated to the query proxy of the projected class, stored procedures
 * use a JDBC CallableStatement and plain SQL statements use a JDBC PreparedStatement.
 */
public class IRISQuery implements java.io.Serializable
{
	/**
	 * When non-null, this query runs as a class query and every public method forwards to this
	 * proxy; mPreparedStatement then stays null. Only the class-query constructor sets it.
	 */
	private IRISQuery queryProxy = null;

	/**
	 * Holds a PreparedStatement for plain SQL or a CallableStatement for a stored procedure. It is
	 * null for class queries and after close() on a statement-backed query.
	 */
	private java.sql.PreparedStatement mPreparedStatement;

/**
 * Constructs a IRISQuery object for interacting with the specified cache database
 * corresponding to the specified cache query.
 * @param factory      The IRIS factory object
 * @param classname    The corresponding cache class name.
 * @param queryname    The name of the cache query.
 * @exception java.sql.SQLException The exception description.
 */
public IRISQuery(Database factory, String classname, String queryname) throws java.sql.SQLException
{
	// Throws ClassCastException if the factory's connection is not an IRISConnection.
	this((com.cyvodex.jdbc.IRISConnection)factory.getConnection(), classname, queryname);
}

/**
 * Constructs a IRISQuery object for interacting with the specified cache database
 * corresponding to the specified cache query (passed as a parameter to Java Bindings).
 * @param conn         The connection
 * @param classname    The corresponding cache class name.
 * @param queryname    The name of the cache query.
 * @exception java.sql.SQLException The exception description.
 */
public IRISQuery(com.cyvodex.jdbc.IRISConnection conn, String classname, String queryname) throws java.sql.SQLException
{
	ClassnameMap cMap = ClassnameMap.getInstance();
	Class cls = cMap.getJavaClass(classname);
	// An unmapped class name raises RuntimeException, not SQLException.
	if (cls == null) throw new RuntimeException(classname+" class not found");
	
	// obtain the query proxy from the class's static query_<name> method
	try {
		// The projected class must declare a public method query_<queryname>(IRISConnection); for
		// queryname "ByName" this looks up "query_ByName".
		Method queryMethod = cls.getMethod("query_"+queryname, new Class[] {com.cyvodex.jdbc.IRISConnection.class});
		// The method is invoked with a null target, so it must be static. Its result must be an
		// IRISQuery, or the cast throws ClassCastException.
		queryProxy = (IRISQuery)queryMethod.invoke(null, new Object[] {conn});
	} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
		// An exception thrown by the query method itself is unwrapped from InvocationTargetException.
		Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
		throw new RuntimeException(cause.getMessage(), cause);
	}
}

/**
 * Constructs a IRISQuery object for interacting with the specified cache database
 * corresponding to the specified SQL SELECT statement.
 * @param factory      The IRIS factory object
 * @param sqlstatement A valid SQL SELECT statement.
 * @exception java.sql.SQLException The exception description.
 */
public IRISQuery(Database factory, String sqlstatement) throws java.sql.SQLException
{
	this((com.cyvodex.jdbc.IRISConnection)factory.getConnection(), sqlstatement);
}

/**
 * Constructs a IRISQuery object for interacting with the specified cache database
 * corresponding to the specified SQL SELECT statement (passed as a parameter to Java Bindings).
 * @param conn         The connection
 * @param sqlstatement A valid SQL SELECT statement.
 * @exception java.sql.SQLException The exception description.
 */
public IRISQuery(com.cyvodex.jdbc.IRISConnection conn, String sqlstatement) throws java.sql.SQLException
{
		// The statement is prepared here, so SQL syntax errors surface from the constructor rather
		// than from execute().
		mPreparedStatement = conn.prepareStatement(sqlstatement);
}

/**
 * Constructs a IRISQuery object for interacting with the specified cache database
 * corresponding to the specified SQL stored procedure.
 * @param factory         Factory object.
 * @param spName          Name of the SQL stored procedure.
 * @param numParameters   The number of parameters this stored procedure requires.
 * @exception java.sql.SQLException The exception description.
 */
public IRISQuery(Database factory, String spName, int numParameters) throws java.sql.SQLException
{
	this((com.cyvodex.jdbc.IRISConnection)factory.getConnection(), spName, numParameters);
}

/**
 * Constructs a IRISQuery object for interacting with the specified cache database
 * corresponding to the specified SQL stored procedure (passed as a parameter to Java Bindings).
 * @param conn         The connection
 * @param spName          Name of the SQL stored procedure.
 * @param numParameters   The number of parameters this stored procedure requires.
 * @exception java.sql.SQLException The exception description.
 */
public IRISQuery(com.cyvodex.jdbc.IRISConnection conn, String spName, int numParameters) throws java.sql.SQLException
{
		// Builds one placeholder per parameter. Zero or a negative count gives no parentheses at
		// all.
		String params = "";
		
		if (numParameters > 0)
		{
			java.util.List<String> lst = new java.util.ArrayList<String>();
			for (int i=0; i<numParameters; i++) lst.add("?");
			params = "("+String.join(",", lst)+")";
		}
		
		// With spName "Sample.Proc" and numParameters 3 this gives "call Sample.Proc(?,?,?)"; with
		// 0 it gives "call Sample.Proc".
		String sql = "call " + spName + params;
		// The CallableStatement is kept as a PreparedStatement and run through executeQuery, so
		// out parameters are never registered or read.
		mPreparedStatement = conn.prepareCall(sql);
}


/**
 * Get the meta information for the underlying query.
 * @return java.sql.ResultSetMetaData
 */
public ResultSetMetaData getMetaData() throws java.sql.SQLException
{
	if (queryProxy != null) return queryProxy.getMetaData();
	return mPreparedStatement.getMetaData();
}

/**
 * Execute a query on the IRIS database with no arguments.
 * @return java.sql.ResultSet The result set of this execution.
 * @exception java.sql.SQLException The exception description.
 */
public java.sql.ResultSet execute() throws java.sql.SQLException {
	if (queryProxy != null) return queryProxy.execute();
	
	// An empty array binds nothing. JDBC keeps parameter values between executions, so values
	// bound by an earlier call stay in force.
	Object[] args = {};
	return execute(args);
}

/**
 * Execute a cache query with one argument.
 * @return java.sql.ResultSet The result set of this execution.
 * @exception java.sql.SQLException The exception description.
 */
public java.sql.ResultSet execute(Object arg1) throws java.sql.SQLException
{
	if (queryProxy != null) return queryProxy.execute(arg1);
	
	Object[] args = {arg1};
	return execute(args);
}

/**
 * Execute a cache query with two arguments.
 * @return java.sql.ResultSet The result set of the execution.
 * @exception java.sql.SQLException The exception description.
 */
public java.sql.ResultSet execute(Object arg1, Object arg2) throws java.sql.SQLException
{
	if (queryProxy != null) return queryProxy.execute(arg1, arg2);
	
	Object[] args = {arg1, arg2};
	return execute(args);
}

/**
 * Execute a cache query with three arguments.
 *
 * @return java.sql.ResultSet  The result set of the execution.
 * @exception java.sql.SQLException The exception description.
 */
public java.sql.ResultSet execute(Object arg1, Object arg2, Object arg3) throws java.sql.SQLException
{
	if (queryProxy != null) return queryProxy.execute(arg1, arg2, arg3);
	
	Object[] args = {arg1, arg2, arg3};
	return execute(args);
}

/**
 * Execute a cache query with a variable number of arguments contained in an array of objects.
 *
 * @param args  The array of arguments
 * @return java.sql.ResultSet The result set of the execution.
 * @exception java.sql.SQLException The exception description.
 */
public java.sql.ResultSet execute(Object[] args) throws java.sql.SQLException
{
	// args must not be null: the loop reads args.length.
	if (queryProxy != null) return queryProxy.execute(args);
	
	// JDBC parameter positions are 1-based, so args[0] binds parameter 1.
	for (int i= 0; i<args.length; i++)
	{
		Object arg = args[i];
		// Only zero-length strings become SQL NULL; a string of spaces is bound as is, and a null
		// element goes through setObject.
		if (arg instanceof java.lang.String && ((String)arg).length()==0)
		{
			// empty strings are passed as SQL NULL
			mPreparedStatement.setString(i+1, null);
		}
		else mPreparedStatement.setObject(i+1, arg);
	}

	// Executing the same statement again closes the ResultSet returned by the previous call, per
	// JDBC.
	return mPreparedStatement.executeQuery();
}
	
	

/**
 * Closes the IRISQuery object and releases
 * associated system resources. 
 *
 * This method should always be called when you are finished with IRISQuery object. 
 *
 * @exception java.sql.SQLException Indicates a SQL error has occurred.
 */
public void close() throws java.sql.SQLException 
{
	// For a class query the own statement is null, so only the proxy is closed.
	if (queryProxy != null) queryProxy.close();
	else
	{
		mPreparedStatement.close();
		// Clearing the field makes isClosed() report true afterwards. A second close() would
		// dereference null, so call it once.
		mPreparedStatement = null;
	}	
}
	
/**
 * Indicates whether or not the IRISQuery object is closed.
 *
 * Returns true if the IRISQuery object has been closed. In other words, if the
 * close() method has been called or if the underlying connection 
 * is missing or closed. Otherwise returns false.
 *
 * @return Whether or not the IRISQuery is closed
 * @exception java.sql.SQLException Indicates a SQL error has occurred.
 */
public boolean isClosed() throws java.sql.SQLException 
{
	if (queryProxy != null) return queryProxy.isClosed();

	// Checked in this order so getConnection() is never called on a null statement.
	if (mPreparedStatement == null) return true;
	if (mPreparedStatement.getConnection() == null) return true;
	if (mPreparedStatement.getConnection().isClosed()) return true;
	
	return false;
}

/**
 * Finalize.
 * @throws java.lang.Throwable
 */
protected void finalize() throws java.lang.Throwable
{
	// A proxy-backed query finalizes its proxy instead of running its own finalizer.
	if (queryProxy != null) queryProxy.finalize();
	else super.finalize();
}

} // IRISQuery
