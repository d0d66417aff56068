package com.cyvodex.binding;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Adds mapping between projected Java objects and the IRISObject held in the inherited value.
 */
public class IRISReference extends com.cyvodex.jdbc.IRISReference
{
	/**
	 * Set only when setValue received a projected object; getValue then rebuilds a projected
	 * object of this class.
	 */
	private Class projectedJavaClass;
	private Database db;

public IRISReference(Object value)
{
	super(value);
}

/**
 * Use this method to return the current contents of this object.
 *
 * @return Object The current value of this object.
 */
public Object getValue() 
{
	if (projectedJavaClass != null)
	{
		// create a proxy to represent the projected object
		try {
			// proxy must implement ObjectHandle
			Constructor constructor = projectedJavaClass.getConstructor(new Class[] {com.cyvodex.jdbc.IRISObject.class});
			// Each call constructs a new proxy, so two getValue calls return distinct objects
			// wrapping the same IRISObject.
			Object proxyObject = constructor.newInstance(new Object[] {value});

			// The database is handed on only when the proxy implements ObjectHandle.
			if (proxyObject instanceof ObjectHandle) {
				((ObjectHandle)proxyObject).setDatabase(db);	
			}
			return proxyObject;
		}
		catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex)
		{
			throw new RuntimeException(ex.getMessage());
		}
	}
	
    return value;
}

/**
 * Use this method to set the contents of this object.
 *
 * @param val The value of the object to be set.
 */
public void setValue(Object val) 
{
	ClassnameMap cMap = ClassnameMap.getInstance();
	// A projected object is stored as its inner IRISObject, and its class and database are
	// remembered for getValue.
	if (cMap.isProjectedFromIris(val)) {
		// This value is projected as a java object.
		// Need to retrieve the actual inner IRISObject.
		// The projected object must implement ObjectHandle
		ObjectHandle handle = (ObjectHandle)val;
		value = handle.getProxy();
		db = handle.getDatabase();
		projectedJavaClass = val.getClass();
	} else {
		value = val;
		projectedJavaClass = null;
	}
}
	
} // IRISReference
