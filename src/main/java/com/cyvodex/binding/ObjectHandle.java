package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISObject;

import java.sql.SQLException;

/**
 * Common handle for Java proxies of IRIS objects, used to pass the database to objects read from
 * collections.
 */
public interface ObjectHandle {


	
	/**
	 * @return the IRISObject proxy for this object
	 */
	public IRISObject getProxy();
	
	/**
	 * The in-memory reference number of the IRIS object.
	 */
	public int getOref();
	
	/**
	 * Gets the current database instance
	 * 
	 * @return the current database instance
	 */
	public Database getDatabase();
	
	/**
	 * Sets the current database instance
	 * 
	 * @param db
	 */
	public void setDatabase(Database db);
	
	/**
     * Closes this object and releases any resources associated with it.
     * 
     * @throws SQLException
     *             if a database error occurs.
     */
    public void _close() throws SQLException;
    
    public String _className();

	/**
	 * The meaning of the flag depends on the implementation.
	 */
	public String _className(Boolean flag);

	public String _packageName();
	
	public Integer _isModified();
	
	public void _normalizeObject();
	
	public void _validateObject();
	
	/**
	 * The flag selects a flush mode for validation.
	 */
	public void _validateObject(Integer flushFlag);
}
